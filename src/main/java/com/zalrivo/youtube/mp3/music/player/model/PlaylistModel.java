/*
 * Holds one playlist as Gson maps it: id, YouTube playlist id, artwork, video count, name, and the
 * track ids stored under "datas". Transient fields, which Gson leaves out, carry the loaded track
 * objects, the native-ad state and a cached CategoryModel. Track objects and ids are edited
 * together. addTrackObject can append to both, and removeTrackObject drops the first matching
 * entry from each. getArtwork and getNumberVideo prefer the loaded tracks over the stored values.
 */
package com.zalrivo.youtube.mp3.music.player.model;

import android.text.TextUtils;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.annotations.SerializedName;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.StringUtils;

public class PlaylistModel {
	
	@SerializedName("id")
	private long id;
	@SerializedName("playlistId")
	private String playlistId;
	@SerializedName("img")
	private String artwork;
	@SerializedName("number_video")
	private long numberVideo;
	
	@SerializedName("name")
	private String name;
	@SerializedName("datas")
	private ArrayList<String> listTrackIds;
	private transient ArrayList<YTItemObject> listTrackObjects;
	private transient boolean isNativeAds;
	private transient NativeExpressAdView nativeExpressAdView;
	private transient CategoryModel categoryModel;
	/**
	 * Used by Gson. Every field starts as null or zero.
	 */
	public PlaylistModel() {
	}
	
	/**
	 * Starts with an empty id list, so addTrackObject with addIds records ids.
	 */
	public PlaylistModel(long id, String name) {
		super();
		this.id = id;
		this.name = name;
		listTrackIds = new ArrayList<>();
	}
	
	/**
	 * Leaves the id list null, so addTrackObject records no ids until setListTrackIds is called.
	 */
	public PlaylistModel(long id, String playlistId,String artwork, long numberVideo, String name) {
		super();
		this.id = id;
		this.playlistId = playlistId;
		this.artwork = artwork;
		this.numberVideo = numberVideo;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<YTItemObject> getListTrackObjects() {
		return listTrackObjects;
	}

	public void setListTrackObjects(ArrayList<YTItemObject> listTrackObjects) {
		this.listTrackObjects = listTrackObjects;
	}

	public ArrayList<String> getListTrackIds() {
		return listTrackIds;
	}

	public void setListTrackIds(ArrayList<String> listTrackIds) {
		this.listTrackIds = listTrackIds;
		// Makes sure a track object list exists so that objects matching the ids can be added.
		if(listTrackObjects == null)
			listTrackObjects = new ArrayList<>();
	}
	
	public void addTrackObject(YTItemObject object, boolean addIds){
		if(listTrackObjects == null)
			listTrackObjects = new ArrayList<>();
		// Null objects are ignored and duplicates aren't checked. The id is appended only when
		// addIds is true and an id list exists.
		if(listTrackObjects != null && object != null){
			listTrackObjects.add(object);
			if(addIds && listTrackIds != null)
				listTrackIds.add(object.getId());
		}
	}
	
	public void removeTrackObject(YTItemObject object)
	{
		// Ids match ignoring case, and only the first match in each list is removed. A null or
		// empty id removes nothing.
		if(listTrackObjects == null || listTrackObjects.size()<=0 || object==null || StringUtils.isEmpty(object.getId()))
			return;
		Iterator<YTItemObject> ite =listTrackObjects.iterator();
		while (ite.hasNext()) {
			YTItemObject ytItemObject = ite.next();
			if(ytItemObject.getId()!=null && ytItemObject.getId().equalsIgnoreCase(object.getId()))
			{
				ite.remove();
				break;
			}
		}
		
		if(listTrackIds == null || listTrackIds.size()<=0 )
			return;
		
		Iterator<String> idIterator = listTrackIds.iterator();
		while (idIterator.hasNext()) {
			String id = idIterator.next();
			if(id.equalsIgnoreCase(object.getId()))
			{
				idIterator.remove();
				break;
			}
		}
		
	}
	
	public boolean isSongAlreadyExited(String trackID)
	{
		// An empty id or no loaded tracks gives false. Matching ignores case.
		if(listTrackObjects == null || listTrackObjects.size()<=0 || StringUtils.isEmpty(trackID))
			return false;
		Iterator<YTItemObject> ite =listTrackObjects.iterator();
		while (ite.hasNext()) {
			YTItemObject ytItemObject = ite.next();
			if(ytItemObject.getId()!=null && ytItemObject.getId().equalsIgnoreCase(trackID))
			{
				return true;
			}
		}
		return false;
	}

	public String getArtwork() {
		YTItemObject object = null;
		if(listTrackObjects != null && listTrackObjects.size() > 0)
		{
			object = listTrackObjects.get(0);
		}
		// The first loaded track's artwork overwrites the stored value, which getCategoryModel
		// later copies.
		if(object != null)
			artwork = object.getArtWorkUrl();
		return artwork;
	}

	public void setArtwork(String artwork) {
		this.artwork = artwork;
	}
	
	public boolean isNativeAds() {
		return isNativeAds;
	}

	public void setNativeAds(boolean isNativeAds) {
		this.isNativeAds = isNativeAds;
	}

	public NativeExpressAdView getNativeExpressAdView() {
		return nativeExpressAdView;
	}

	public void setNativeExpressAdView(NativeExpressAdView nativeExpressAdView) {
		this.nativeExpressAdView = nativeExpressAdView;
	}

	public String getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(String playlistId) {
		this.playlistId = playlistId;
	}

	public long getNumberVideo() {
		// Loaded tracks take priority. With a stored count of 50 and three loaded tracks, the
		// result is 3.
		if(listTrackObjects != null && listTrackObjects.size() > 0)
			return (long) listTrackObjects.size();
		return numberVideo;
	}

	public void setNumberVideo(long numberVideo) {
		this.numberVideo = numberVideo;
	}
	
	public CategoryModel getCategoryModel()
	{
		// Built once, and only when a playlist id exists; otherwise the result is null. Later
		// changes to name or artwork don't reach the cached copy.
		if(categoryModel == null &&!TextUtils.isEmpty(playlistId))
		{
			categoryModel = new CategoryModel();
			categoryModel.setPlaylistId(playlistId);
			categoryModel.setImg(artwork);
			categoryModel.setName(name);
			categoryModel.setNumberVideo(numberVideo);
		}
		return categoryModel;
	}

}
