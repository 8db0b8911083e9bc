package com.pridelio.agentchat.adapter;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

public class MessageItem {

	private String peer;
	private boolean flag;
	private long timestamp;
	private TIMConversationType conversationType;//会话类型
	private TIMElem elem;
	private TIMMessageStatus messageStatus;
	private TIMMessage message;
	public MessageItem(){}
	public void setElem(TIMElem elem) {
		this.elem = elem;
	}
	public TIMElem getElem() {
		return elem;
	}
	public void setMessage(TIMMessage message) {
		this.message = message;
	}
	public TIMMessage getMessage() {
		return message;
	}
	public void setConversationType(TIMConversationType conversationType) {
		this.conversationType = conversationType;
	}
	public TIMConversationType getConversationType() {
		return conversationType;
	}
	public String getPeer() {
		return peer;
	}
	public void setPeer(String peer) {
		this.peer = peer;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public void setMessageStatus(TIMMessageStatus messageStatus) {
		this.messageStatus = messageStatus;
	}
	public TIMMessageStatus getMessageStatus() {
		return messageStatus;
	}
	
}
