package com.app.listener;

import com.app.model.Buddy;

public interface ChatListener {

	public void onError(int code, String cause);
	public void onBuddyUpdate(Buddy buddy);
	/**
	 * Implementations may throw here, so whoever calls onBuddyStatus must catch the exception.
	 */
	public void onBuddyStatus(Buddy buddy, boolean online) throws Exception;
}
