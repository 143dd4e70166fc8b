package com.jalsalix.oneplussdk.net;

import com.jalsalix.oneplussdk.ILog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The abstract class which represents the identity of a user
 <p>
 * This class holds the user id and the current authentication ticket. Subclasses
 * define how a new Authentication Ticket is obtained.
 */
public abstract class AbstractUserIdentity {

	protected final static String TAG = AbstractUserIdentity.class.getName();
	
	/**
	 * lock that guards updates of the mutable authentication ticket
	 */
	private final ReadWriteLock authenticationTicketLock;
	/**
	 * Replaced only in refreshAuthenticationTicket while the write lock is held.
	 */
	private AuthenticationTicket authenticationTicket;
	private final String userId;
	private final ILog log;
	
	/**
	 * Validate throws for a blank user id or a null ticket. The log is assigned before these
	 * checks.
	 */
	protected AbstractUserIdentity(String userId, AuthenticationTicket authenticationTicket, final ILog log) {
		this.log = log;
		
		Validate.notBlank(userId, "User ID must not be blank");
		Validate.notNull(authenticationTicket, "Authentication Ticket must not be null");
		
		this.authenticationTicketLock = new ReentrantReadWriteLock();
		this.authenticationTicket = authenticationTicket;
		this.userId = userId;
	}

	/**
	 * gets a read lock for the authentication ticket
	 * @return the read lock of the authentication ticket
	 */
	public Lock getAuthenticationTicketReadLock() {
		return this.authenticationTicketLock.readLock();
	}

	/**
	 * gets the current authentication ticket 
	 * @return returns the current authentication ticket
	 */
	public AuthenticationTicket getAuthenticationTicket() {
		// Takes no lock itself. A caller holding the read lock keeps a refresh from replacing the
		// ticket until it releases.
		return this.authenticationTicket;
	}
	
	/**
	 * refreshes an authentication ticket if the previous ticket used has not been refreshed already
	 * @param previousTicket the previous authentication ticket that we're trying to refresh
	 */
	public void refreshAuthenticationTicket(AuthenticationTicket previousTicket) {

		try {
			log.i(TAG, "Refreshing access token");
			this.authenticationTicketLock.writeLock().lock();

			// double check locking in case another thread refreshed the ticket already
			if (this.authenticationTicket.equals(previousTicket)) {
				// If the refresh throws, the old ticket stays and the finally block still releases
				// the lock.
				this.authenticationTicket = doRefreshAuthenticationTicket();
			}
		} finally {
			this.authenticationTicketLock.writeLock().unlock();
		}
	}
	
	/**
	 * getter for upmId
	 * @return upmId
	 */
	@Deprecated
	public String getUpmId(){
		return userId;
	}
	
	/**
	 * getter for user id
	 * @return userId
	 */
	public String getUserId(){
		return userId;
	}

	/**
	 * The hash includes the mutable ticket, so it changes after a refresh. Do not keep an identity
	 * as a hash key across one.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();

		builder.append(userId);
		builder.append(authenticationTicket);
		
		return builder.toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean isEquals = this == obj;

		if (!isEquals && obj instanceof AbstractUserIdentity) {
			AbstractUserIdentity that = (AbstractUserIdentity) obj;
			
			EqualsBuilder builder = new EqualsBuilder();
			builder.append(this.userId, that.userId);
			builder.append(this.authenticationTicket, that.authenticationTicket);

			isEquals = builder.isEquals();
		}
		
		return isEquals;
	}
	
	@Override
	public String toString() {
		// Only the user id is printed; the tokens are left out.
		return String.format("UserIdentity:upmId=%s", this.userId);
	}
	
	/**
	 * performs the actual ticket refresh
	 * @return AuthenticationTicket
	 */
	protected abstract AuthenticationTicket doRefreshAuthenticationTicket();
	
}
