/*
 * Gson shape of a friend list reply: the buddylist array of user ids plus friend_data entries
 * parsed into Buddy objects; both lists default to empty.
 */
package com.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BuddyListResponse {

	@SerializedName("buddylist")
	private ArrayList<Long> buddyList = new ArrayList<Long>();

	@SerializedName("friend_data")
	private ArrayList<Buddy> friendData = new ArrayList<Buddy>();

	public BuddyListResponse() {
	}

	public ArrayList<Long> getBuddyList() {
		return buddyList;
	}

	public ArrayList<Buddy> getFriendData() {
		return friendData;
	}
}
