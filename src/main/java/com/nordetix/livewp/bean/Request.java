/*
 * Immutable message record: all eleven values are fixed by the single constructor and read back
 * through getters, and there are no setters.
 */
package com.nordetix.livewp.bean;

/** a message of the signed-in user (like, gift, friend request, …); time in seconds */
public class Request {

	private int id;
	/**
	 * userId is an int while loginUserId is a String, so the two ids cannot be compared without a
	 * conversion.
	 */
	private int userId;
	private String loginUserId;
	private String userName;
	private String nikeName;
	private String photoUrl;
	private int type;
	private String picUrl;
	private int coin;
	/**
	 * Seconds, not milliseconds: multiply by 1000 before passing it to java.util.Date or
	 * System.currentTimeMillis comparisons.
	 */
	private long time;
	private int resId;

	public Request(int id, int userId, String loginUserId, String userName, String nikeName, String photoUrl,
			int type, String picUrl, int coin, long time, int resId) {
		this.id = id;
		this.userId = userId;
		this.loginUserId = loginUserId;
		this.userName = userName;
		this.nikeName = nikeName;
		this.photoUrl = photoUrl;
		this.type = type;
		this.picUrl = picUrl;
		this.coin = coin;
		this.time = time;
		this.resId = resId;
	}

	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public String getLoginUserId() {
		return loginUserId;
	}

	public String getUserName() {
		return userName;
	}

	public String getNikeName() {
		return nikeName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public int getType() {
		return type;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public int getCoin() {
		return coin;
	}

	public long getTime() {
		return time;
	}

	public int getResId() {
		return resId;
	}
}
