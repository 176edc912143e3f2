/*
 * Maps a response whose "datas" array becomes CategoryModel items. The result status and
 * isResultOk come from ResultModel.
 */
package com.zalrivo.youtube.mp3.music.player.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResultCategoryModel extends ResultModel {

	@SerializedName("datas")
	private ArrayList<CategoryModel> listCategory;

	public ArrayList<CategoryModel> getListCategory() {
		return listCategory;
	}

	public void setListCategory(ArrayList<CategoryModel> listCategory) {
		this.listCategory = listCategory;
	}
	
}
