/*
 * Holds one list entry that moves between the YouTube lists, the player queue and the saved files.
 * The SerializedName keys fix the JSON names Gson reads and writes, so a Java field can be renamed
 * freely, but changing a key makes saved data stop loading into that field. cloneObject gives a
 * separate object that shares the same string values.
 */
package com.ypyproductions.youtubeapi.youtube.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a YouTube list: a video (type 1), a channel (type 2) or a playlist (type 3). Gson
 * saves it in the track files; the ad flag is transient, so it is never saved.
 */
public class YTItemObject {

	@SerializedName("id")
	private String id;
	@SerializedName("title")
	private String title;
	@SerializedName("author")
	private String author;
	@SerializedName("artwork")
	private String artWorkUrl;
	@SerializedName("type")
	private int type;
	@SerializedName("lyrics")
	private String lyrics;
	@SerializedName("favorite")
	private boolean isFavorites;
	/**
	 * Gson skips transient fields, so an item read back from a file always has this false.
	 */
	private transient boolean isNativeAds;

	/**
	 * Gson builds objects through this no-argument constructor when reading them.
	 */
	public YTItemObject() {
	}

	public YTItemObject(String id, String title, String author, String artWorkUrl, int type) {
		this.id = id;
		this.title = title;
		this.author = author;
		this.artWorkUrl = artWorkUrl;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getArtWorkUrl() {
		return artWorkUrl;
	}

	public int getType() {
		return type;
	}

	public String getLyrics() {
		return lyrics;
	}

	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}

	public boolean isFavorites() {
		return isFavorites;
	}

	public void setFavorites(boolean isFavorites) {
		this.isFavorites = isFavorites;
	}

	public boolean isNativeAds() {
		return isNativeAds;
	}

	public void setNativeAds(boolean isNativeAds) {
		this.isNativeAds = isNativeAds;
	}

	/**
	 * A copy of the saved fields; the ad flag is not copied.
	 */
	public YTItemObject cloneObject() {
		YTItemObject object = new YTItemObject(id, title, author, artWorkUrl, type);
		// Lyrics and favorite are not constructor parameters, so they are copied by hand;
		// isNativeAds stays false.
		object.lyrics = lyrics;
		object.isFavorites = isFavorites;
		return object;
	}
}
