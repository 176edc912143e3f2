/*
 * Holds the title and text of one help page.
 */
package com.zalrivo.youtube.mp3.music.player.model;

/**
 * One page of the help screen.
 */
public class HelpModel {

	private String title;
	private String info;

	public HelpModel(String title, String info) {
		this.title = title;
		this.info = info;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}
}
