/*
 * Gson fills id and keyword from the JSON keys of the same names, creating the object through the
 * no-argument constructor.
 */
package com.zalrivo.youtube.mp3.music.player.model;

import com.google.gson.annotations.SerializedName;

/**
 * A search keyword, saved in keyword.dat and read from the trending keywords file.
 */
public class KeywordModel {

	@SerializedName("id")
	private long id;
	@SerializedName("keyword")
	private String keyword;

	public KeywordModel() {
	}

	public KeywordModel(long id, String keyword) {
		this.id = id;
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}
}
