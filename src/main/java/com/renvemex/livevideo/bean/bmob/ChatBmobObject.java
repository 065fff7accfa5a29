/*
 * Carries one chat record as a Bmob object. The accessors only read and write plain fields.
 * localPath is transient, so Java serialization skips it.
 */
package com.renvemex.livevideo.bean.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 一条聊天（评论）记录，由 ChatListBmobObject 的 AllChats 关联。
 * type 0 为文字，1 为语音（filePath、fileName 为上传后的语音文件）；isPraise 表示这是一条点赞。
 */
public class ChatBmobObject extends BmobObject {

	/**
	 * Version stamp for Java serialization of this class.
	 */
	private static final long serialVersionUID = 1L;

	private String message;
	private int type;
	private String filePath;
	private String fileName;
	// 发送人
	private String senderObjectId;
	private String senderNickname;
	private String senderAvatarUrl;
	// 接收人
	private String receiverObjectId;
	private String receiverNickname;
	private boolean isPraise;
	/**
	 * 语音在本机的路径，只在本机使用，不存到服务器。
	 */
	private transient String localPath;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSenderObjectId() {
		return senderObjectId;
	}

	public void setSenderObjectId(String senderObjectId) {
		this.senderObjectId = senderObjectId;
	}

	public String getSenderNickname() {
		return senderNickname;
	}

	public void setSenderNickname(String senderNickname) {
		this.senderNickname = senderNickname;
	}

	public String getSenderAvatarUrl() {
		return senderAvatarUrl;
	}

	public void setSenderAvatarUrl(String senderAvatarUrl) {
		this.senderAvatarUrl = senderAvatarUrl;
	}

	/**
	 * The receiver fields have setters only; this class offers no getter for them.
	 */
	public void setReceiverObjectId(String receiverObjectId) {
		this.receiverObjectId = receiverObjectId;
	}

	public void setReceiverNickname(String receiverNickname) {
		this.receiverNickname = receiverNickname;
	}

	/**
	 * The accessor pair for isPraise uses the get/set form, not the is form.
	 */
	public boolean getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
