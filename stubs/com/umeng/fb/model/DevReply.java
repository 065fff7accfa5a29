// Stand-in for Umeng feedback's DevReply: a developer's reply, received from the server by
// Conversation.sync.
package com.umeng.fb.model;

public class DevReply extends Reply {
	DevReply(String content, long datetime) {
		super(content, datetime);
	}
}
