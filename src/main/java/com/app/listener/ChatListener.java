package com.app.listener;

import com.app.model.Buddy;

public interface ChatListener {

	public void onStickerSelected(int code, String value);
	public void onChatClosed(Buddy buddy);
	/**
	 * Implementations may throw here, so whoever calls onBuddySelected must catch the exception.
	 */
	public void onBuddySelected(Buddy buddy, boolean small) throws Exception;
}
