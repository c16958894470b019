package com.bralaro.account;

import com.bralaro.account.po.MobUser;

/**
 * Holds the logged-in player. The SDK's login reports it with setCurrentUser; until then
 * getCurrentUser is null.
 */
public class AccountManager {

	private static AccountManager instance;

	private volatile MobUser currentUser;

	private AccountManager() {}

	public static AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	public MobUser getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(MobUser currentUser) {
		this.currentUser = currentUser;
	}
}
