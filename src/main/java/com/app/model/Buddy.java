/*
 * Gson model of one chat contact, as found in a friend list reply, that also keeps its own list of
 * messages and local flags such as active and notified.
 */
package com.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Buddy {

	@SerializedName("id")
	long userId;

	@SerializedName("display_name")
	String displayName;

	@SerializedName("isOnline")
	boolean online;

	boolean active;
	boolean notified;

	@SerializedName("un_seen")
	int unseenCount = 0;

	ArrayList<Message> messages = new ArrayList<Message>();

	public Buddy() {
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Two buddies are equal when their user ids match, whatever their names or flags.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Buddy)) {
			return false;
		}
		return this.getUserId() == ((Buddy) o).getUserId();
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public ArrayList<Message> getMessages() {
		return messages;
	}

	/**
	 * Locks on this buddy so the check and the append happen together. Duplicates are found
	 * through Message.equals, which compares message ids, and true is returned only when the
	 * message was appended.
	 */
	public boolean addMessage(Message m) {
		synchronized (this) {
			if (!messages.contains(m)) {
				messages.add(m);
				return true;
			}
		}
		return false;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getUnseenCount() {
		return unseenCount;
	}

	public void setUnseenCount(int unseenCount) {
		this.unseenCount = unseenCount;
	}

	public boolean isNotified() {
		return notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}
}
