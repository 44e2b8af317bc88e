/*
 * One page of messages: the page number and a list of HMMessage entries, each with an id, a time
 * and text.
 */
package com.privirix.bean;

import java.util.List;

public class MessageListBean {
	private int currentPage;
	private List<HMMessage> messageList;

	public int getCurrentPage() {
		return currentPage;
	}

	public List<HMMessage> getMessageList() {
		return messageList;
	}

	public static class HMMessage {
		private String id; // 消息id
		private String time;
		private String message;

		public String getId() {
			return id;
		}

		public String getTime() {
			return time;
		}

		public String getMessage() {
			return message;
		}
	}
}
