/*
 * Gson model of one chat message with its id, timestamp, sender and peer ids, body and attachment
 * list. Equality is by message id, which Buddy.addMessage relies on to skip duplicates.
 */
package com.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Message {

	/**
	 * Non-static inner class, so each attachment is tied to an enclosing Message instance; it
	 * holds the file name, type, full and preview URLs and pixel size.
	 */
	public class Attachment {

		@SerializedName("name")
		String name;

		@SerializedName("attach_type")
		String attachType;

		@SerializedName("url")
		String url;

		@SerializedName("preview_url")
		String previewUrl;

		@SerializedName("width")
		int width;

		@SerializedName("height")
		int height;

		public Attachment() {

		}

		public String getName() {
			return name;
		}

		public String getAttachType() {
			return attachType;
		}

		public String getUrl() {
			return url;
		}

		public String getPreviewUrl() {
			return previewUrl;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	@SerializedName("mid")
	String messageId;

	@SerializedName("timestamp")
	long timestamp;

	@SerializedName("sender_fbid")
	long senderId;

	@SerializedName("other_user_fbid")
	long otherUserId;

	@SerializedName("body")
	String body;

	@SerializedName("attach")
	ArrayList<Attachment> attachments = new ArrayList<Message.Attachment>();

	public Message() {
	}

	/**
	 * Compares message ids with String.equals, so this message's own id must be non-null; a null
	 * id on the other message simply yields false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Message)) {
			return false;
		}
		return this.messageId.equals(((Message) o).getMessageId());
	}

	public String getMessageId() {
		return messageId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getSenderId() {
		return senderId;
	}

	public long getOtherUserId() {
		return otherUserId;
	}

	public String getBody() {
		return body;
	}

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}
}
