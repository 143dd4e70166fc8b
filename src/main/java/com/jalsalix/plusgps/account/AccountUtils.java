package com.jalsalix.plusgps.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.jalsalix.temp.Log;

/**
 * Helpers for the app's single account type; every lookup and removal is limited to accounts of
 * that type.
 */
public class AccountUtils {

	private static final String TAG = AccountUtils.class.getSimpleName();

	/**
	 * Get the account for the provided email address, creating it if it does
	 * not exist, and insert the tokens into it.
	 *
	 * @param email
	 *            the account name
	 * @param token
	 *            the access token, or null to leave it unchanged
	 * @param upmId
	 *            the upmid user data, or null to leave it unchanged
	 */
	public static Account getOrCreateAccount(Context context, String email, String token, String upmId) {
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account acct = getAccount(context, email);
		if (acct == null || (email != null && !email.equals(acct.name))) {
			// Reached when no account of the type exists, or none of those that exist has this
			// name.
			acct = new Account(email, "com.jalsalix.plusgpschina.account.EXTRA_ACCOUNT_TYPE");
			accountManager.addAccountExplicitly(acct, null, null);
		}

		if (token != null) {
			accountManager.setAuthToken(acct, "accessToken", token);
		}

		if (upmId != null) {
			accountManager.setUserData(acct, "upmid", upmId);
		}

		return acct;
	}

	/**
	 * Retrieve the account of this app's type, if one exists.
	 *
	 * @return the first account, or null if there is none
	 */
	public static Account getAccount(Context context) {
		return getAccount(context, null);

	}

	/**
	 * A null email matches any account. With one account it is returned only if the name matches;
	 * with several, the named one wins, else the first.
	 */
	private static Account getAccount(Context context, String email) {
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = accountManager.getAccountsByType("com.jalsalix.plusgpschina.account.EXTRA_ACCOUNT_TYPE");
		Log.d(TAG, "Getting account of type " + "com.jalsalix.plusgpschina.account.EXTRA_ACCOUNT_TYPE" + ": " + accounts);

		Account account = null;
		switch (accounts.length) {
		case 0:
			break;
		case 1:
			if (email == null || email.equals(accounts[0].name)) {
				account = accounts[0];
			}
			break;
		default:
			Log.d(TAG, "More than one account");
			if (email != null) {
				for (Account acct : accounts) {
					if (email.equals(acct.name)) {
						account = acct;
						Log.d(TAG, "Returning match for " + email);
						break;
					}
				}
			}

			if (account == null) {
				Log.d(TAG, "Returning the first");
				account = accounts[0];
			}
		}

		return account;
	}

	/**
	 * Removes every account of this type except the one named accountEmail; a null accountEmail,
	 * or an account with a null name, means removal.
	 */
	public static void removeNonMatchingAccounts(Context context, String accountEmail) {
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = accountManager.getAccountsByType("com.jalsalix.plusgpschina.account.EXTRA_ACCOUNT_TYPE");

		for (int i = 0; i < accounts.length; i++) {
			boolean accountNull = false;
			if (accountEmail == null || accounts[i].name == null) {
				accountNull = true;
			}

			if (accountNull || !accounts[i].name.equals(accountEmail)) {
				// Null callback and handler: removal runs asynchronously and its result is not
				// awaited.
				accountManager.removeAccount(accounts[i], null, null);
			}
		}
	}
}
