package com.nordetix.livewp.bean;

/** title of a tab in the tab strips */
public class Recommend {

	private String title;

	public Recommend(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
