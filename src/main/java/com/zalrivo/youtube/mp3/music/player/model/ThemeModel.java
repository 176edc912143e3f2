/*
 * Holds one theme image's url, which Gson fills from the JSON "url" key.
 */
package com.zalrivo.youtube.mp3.music.player.model;

import com.google.gson.annotations.SerializedName;

/**
 * A background image of the themes list ("images" of ResultThemeObjects).
 */
public class ThemeModel {

	@SerializedName("url")
	private String url;

	public String getUrl() {
		return url;
	}
}
