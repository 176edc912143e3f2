/*
 * Carries a response's "result" field.
 */
package com.zalrivo.youtube.mp3.music.player.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ResultModel {

	@SerializedName("result")
	private String result;

	/**
	 * True only when result equals "OK" ignoring case. A missing or empty value gives false.
	 */
	public boolean isResultOk()
	{
		return !TextUtils.isEmpty(result) && result.equalsIgnoreCase("OK");
	}

}
