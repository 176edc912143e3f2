/*
 * Carries one page of results along with the token for requesting the next page.
 */
package com.ypyproductions.youtubeapi.youtube.model;

import java.util.ArrayList;

/**
 * One page of a YouTube list. nextPageToken is null on the last page.
 */
public class YTTotalObject {

	private String nextPageToken;
	private ArrayList<YTItemObject> listItemObjects;

	public YTTotalObject(String nextPageToken, ArrayList<YTItemObject> listItemObjects) {
		this.nextPageToken = nextPageToken;
		this.listItemObjects = listItemObjects;
	}

	/**
	 * A page with an empty list still counts as OK; only a null list marks a failed request.
	 */
	public boolean isResultOk() {
		return listItemObjects != null;
	}

	public String getNextPageToken() {
		return nextPageToken;
	}

	public ArrayList<YTItemObject> getListItemObjects() {
		return listItemObjects;
	}
}
