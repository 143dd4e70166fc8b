package com.jalsalix.plusgps.running;

import com.jalsalix.plusgps.model.friend.UserContact;

import java.util.List;

@SuppressWarnings("unused")
public class ContactsResult {
	private List<UserContact> contactsOnNike;
	private List<UserContact> contactsNotOnNike;
	
	public ContactsResult( List<UserContact> contactsOnNike,
			 				List<UserContact> contactsNotOnNike){
		this.contactsOnNike = contactsOnNike;
		this.contactsNotOnNike = contactsNotOnNike;
	}

	/** @return The contacts set with a NRC account */
	public List<UserContact> getContactsOnNike() {
		return contactsOnNike;
	}

	/** @param contactsOnNike The user contacts with a NRC account*/
	public void setContactsOnNike(List<UserContact> contactsOnNike) {
		this.contactsOnNike = contactsOnNike;
	}

	/** @return The contacts set without an NRC account */
	public List<UserContact> getContactsNotOnNike() {
		return contactsNotOnNike;
	}

	/** @param contactsNotOnNike The user contacts without an NRC account*/
	public void setContactsNotOnNike(List<UserContact> contactsNotOnNike) {
		this.contactsNotOnNike = contactsNotOnNike;
	}
	
	
}
