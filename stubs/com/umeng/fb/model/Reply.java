// Stand-in for Umeng feedback's Reply: one message of the feedback conversation (this class: the
// user's; DevReply: the developer's).
package com.umeng.fb.model;

import java.util.Date;

public class Reply {

	private final String content;
	private final long datetime;
	/** For user replies: stored by the server already. */
	boolean sent;
	/** For user replies: part of a sync under way. */
	boolean sending;

	Reply(String content, long datetime) {
		this.content = content;
		this.datetime = datetime;
	}

	public String getContent() {
		return content;
	}

	public Date getDatetime() {
		return new Date(datetime);
	}

	long getTime() {
		return datetime;
	}
}
