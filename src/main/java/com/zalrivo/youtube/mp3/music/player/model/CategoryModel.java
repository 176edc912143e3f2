/*
 * Holds a node of the hosted category tree as read by Gson. A node with children under "datas"
 * acts as a parent, and a leaf carries the playlistId that SearchActivity and others open.
 */
package com.zalrivo.youtube.mp3.music.player.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A category of the hosted lists, with the same JSON names as PlaylistModel. A parent holds its
 * children under "datas", as the top level does; a leaf opens its YouTube playlist.
 */
public class CategoryModel {

	@SerializedName("id")
	private long id;
	@SerializedName("name")
	private String name;
	@SerializedName("img")
	private String img;
	@SerializedName("playlistId")
	private String playlistId;
	/**
	 * Stored as read; nothing here checks it against the playlist's real length.
	 */
	@SerializedName("number_video")
	private long numberVideo;
	@SerializedName("datas")
	private ArrayList<CategoryModel> listChilds;

	public CategoryModel() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(String playlistId) {
		this.playlistId = playlistId;
	}

	public long getNumberVideo() {
		return numberVideo;
	}

	public void setNumberVideo(long numberVideo) {
		this.numberVideo = numberVideo;
	}

	public ArrayList<CategoryModel> getListChilds() {
		return listChilds;
	}

	/**
	 * A null or empty child list both make the node a leaf.
	 */
	public boolean isParent() {
		return listChilds != null && listChilds.size() > 0;
	}
}
