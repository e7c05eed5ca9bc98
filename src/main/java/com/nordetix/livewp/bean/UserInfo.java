/*
 * Serializable, so the profile can be passed whole as an intent extra or bundle value. Name,
 * nickname, sex, photo URL and native path have setters, while birthday, country and sign have
 * only getters.
 */
package com.nordetix.livewp.bean;

import java.io.Serializable;

/** the signed-in user's profile as the profile screen edits it */
public class UserInfo implements Serializable {

	private String name;
	private String nickName;
	/** 0 female, 1 male */
	private int sex;
	private String picUrl;
	/** a new photo cropped on this device */
	private String nativePath;
	/**
	 * A long with no setter here, so it stays 0 on an object filled only through this class's
	 * methods.
	 */
	private long birthday;
	private String country;
	private String sign;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getNativePath() {
		return nativePath;
	}

	public void setNativePath(String nativePath) {
		this.nativePath = nativePath;
	}

	public long getBirthday() {
		return birthday;
	}

	public String getCountry() {
		return country;
	}

	public String getSign() {
		return sign;
	}
}
