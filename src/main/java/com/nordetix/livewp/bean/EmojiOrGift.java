package com.nordetix.livewp.bean;

/** an emoji (free) or a gift that costs coins */
public class EmojiOrGift {

	private int id;
	private String picUrl;
	private int coin;

	public EmojiOrGift(int id, String picUrl) {
		this(id, picUrl, 0);
	}

	public EmojiOrGift(int id, String picUrl, int coin) {
		this.id = id;
		this.picUrl = picUrl;
		this.coin = coin;
	}

	public int getId() {
		return id;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public int getCoin() {
		return coin;
	}
}
