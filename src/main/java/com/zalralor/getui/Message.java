/*
 * One push message for one user: the target user id, a type, a title and a JSON content object.
 * The constructor sets all four, and json-lib reads them through the getters when GetuiUtil
 * serializes the message.
 */
package com.zalralor.getui;

import net.sf.json.JSONObject;

/**
 * 推送给一个用户的消息
 */
public class Message {

	private String userId;
	private String type;
	private String title;
	private JSONObject content;

	public Message(String userId, String type, String title, JSONObject content) {
		this.userId = userId;
		this.type = type;
		this.title = title;
		this.content = content;
	}

	public String getUserId() {
		return userId;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public JSONObject getContent() {
		return content;
	}
}
