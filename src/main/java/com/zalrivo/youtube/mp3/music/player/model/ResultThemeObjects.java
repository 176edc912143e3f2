/*
 * Maps a response's "images" array into ThemeModel items. The list is null when the key is absent.
 */
package com.zalrivo.youtube.mp3.music.player.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResultThemeObjects {
	
	@SerializedName("images")
	private ArrayList<ThemeModel> listThemeModels;

	public ArrayList<ThemeModel> getListThemeModels() {
		return listThemeModels;
	}

	public void setListThemeModels(ArrayList<ThemeModel> listThemeModels) {
		this.listThemeModels = listThemeModels;
	}

}
