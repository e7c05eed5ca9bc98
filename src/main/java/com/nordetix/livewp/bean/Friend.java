/*
 * Immutable contact record set only by its constructor; nikeName is stored, but the getters read
 * back only id, name and photo URL.
 */
package com.nordetix.livewp.bean;

public class Friend {

	private int id;
	private String name;
	private String nikeName;
	private String photoUrl;

	public Friend(int id, String name, String nikeName, String photoUrl) {
		this.id = id;
		this.name = name;
		this.nikeName = nikeName;
		this.photoUrl = photoUrl;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}
}
