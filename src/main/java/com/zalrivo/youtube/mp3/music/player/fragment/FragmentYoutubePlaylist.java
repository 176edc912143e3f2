/*
 * Shows search or playlist-feed results for a term in a paged recycler list. readArguments and
 * setBonusData set the type and term. initViews or loadData fetches the first page through
 * fetchItems on a background executor, runs it through playlistManager.insertNativeAds, and
 * showItems binds it on the UI thread. Scrolling calls onLoadNextPage, which fetches again from
 * the shared nextPageToken and appends unseen items. The destroyed flag and the term checks keep
 * late background results from changing a destroyed view or a list that belongs to another term.
 */
package com.zalrivo.youtube.mp3.music.player.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivo.youtube.mp3.music.player.DBFragmentActivity;
import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.SearchActivity;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.DBFragment;
import com.zalrivo.youtube.mp3.music.player.view.CircularProgressBar;
import com.zalrivo.youtube.mp3.music.player.view.DBRecyclerView;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;
import com.ypyproductions.youtubeapi.youtube.model.YTTotalObject;

import java.util.ArrayList;

import unnamed.AppComponent;
import unnamed.YoutubePlaylistAdapter;
import unnamed.PlaylistManager;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.StringUtils;
import unnamed.ThreadManager;
import unnamed.YoutubeApi;

/**
 * Lists playlist or channel results for the term held in bonusData. The first page loads on a
 * background executor, and onLoadNextPage appends later pages.
 */
public class FragmentYoutubePlaylist extends DBFragment implements View.OnClickListener, DBRecyclerView.OnDBListViewListener, AppComponent
{
	public static final String TAG = FragmentYoutubePlaylist.class.getSimpleName();
	private DBFragmentActivity activity;
	private View loadingFooter;
	private YoutubePlaylistAdapter adapter;
	private DBRecyclerView recyclerView;
	private TextView tvNoResult;
	private LinearLayout layoutResult;
	private CircularProgressBar progressBar;
	private ArrayList<YTItemObject> listItemObjects;
	private String nextPageToken;
	/**
	 * Set when a new term arrives. loadData does nothing unless it is set, and clears it at the
	 * start, so a second call for the same term fetches nothing.
	 */
	private boolean needsReload;
	private Button btnRefresh;
	/**
	 * Comes from the arguments and is -1 when absent. fetchItems only fetches for 15, 23, 25 and
	 * 28, and setBonusData prefixes the term for 28.
	 */
	private int type;
	private String bonusData;
	/**
	 * Set in onDestroy. Callbacks posted from background work check it before touching views or
	 * the list.
	 */
	private boolean destroyed;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_list_datas_with_footer, container, false);
	}

	@Override
	public void initViews()
	{
		activity = (DBFragmentActivity)getActivity();
		
		tvNoResult = (TextView) rootView.findViewById(R.id.tv_no_result);
		tvNoResult.setTypeface(activity.regularTypeface);

		layoutResult = (LinearLayout) rootView.findViewById(R.id.layout_result);
		progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
		loadingFooter = rootView.findViewById(R.id.loading_footer);

		btnRefresh = (Button) rootView.findViewById(R.id.btn_refresh);
		btnRefresh.setTypeface(activity.regularTypeface);
		btnRefresh.setOnClickListener(this);
		btnRefresh.setVisibility(View.VISIBLE);
		TextView tvMessage = (TextView) rootView.findViewById(R.id.tv_message);
		tvMessage.setTypeface(activity.regularTypeface);
		recyclerView = (DBRecyclerView) rootView.findViewById(R.id.list_datas);
		activity.setupRecyclerView(recyclerView, null);
		recyclerView.setOnDBListViewListener(this);
		
		// Only types 25 and 15 load at once. Other types wait for setBonusData with needLoad, or a
		// later loadData call once needsReload is set.
		if((type == 25 || type == 15) && !StringUtils.isEmpty(bonusData))
		{
			needsReload = true;
			loadData();
		}
	}

	@Override
	public void loadData()
	{
		// Skips when views aren't set up yet, when no new term is pending, or while a first-page
		// load runs, so two first-page loads never overlap.
		if(activity == null|| recyclerView == null || !needsReload||isLoadingData())
			return;
		
		progressBar.setVisibility(View.VISIBLE);
		layoutResult.setVisibility(View.GONE);
		setLoadingData(true);
		recyclerView.setRefreshing(true);
		needsReload = false;
		// The old list and token are dropped so that fetchItems asks for the first page of the
		// current term.
		if(listItemObjects!=null)
		{
			listItemObjects.clear();
			listItemObjects = null;
		}
		nextPageToken = null;
		// The network call runs off the UI thread, and results come back through runOnUiThread
		// because views may only be changed there.
		ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<YTItemObject> list = fetchItems();
				final ArrayList<YTItemObject> listWithAds=activity.playlistManager.insertNativeAds(activity, list,
						true);
				
				if(list!=null)
				{
					list.clear();
				}
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						showItems(listWithAds);
						setLoadingData(false);
					}
				});

			}
		});
	}
	
	public void setBonusData(String data,boolean needLoad)
	{
		// Empty data is ignored. The comparison ignores case and uses the same form that is
		// stored, prefix included for type 28, so passing the same term again doesn't trigger a
		// reload.
		if(!StringUtils.isEmpty(data) && (bonusData == null || !bonusData.equalsIgnoreCase(type == 28 ? StringUtils.localize("Album ")+data : data)))
		{
			if(type == 28)
				bonusData = StringUtils.localize("Album ")+data;
			else
				bonusData = data;
			
			needsReload = true;
			if(needLoad) {
				loadData();
			}
		}
	}
	
	private ArrayList<YTItemObject> fetchItems()
	{
		// The term is read once, so the request and the token check below use the same value even
		// if setBonusData runs meanwhile.
		String term = bonusData;
		YTTotalObject totalObject = null;
		// Types 15, 23 and 28 search, asking for channels on 23 and playlists otherwise, and 25
		// fetches playlists for the term. Any other type leaves totalObject null and yields an
		// empty list. Each request asks for 20 items from nextPageToken, or for the first page
		// when the token is null.
		if(type == 15 || type == 23 || type == 28)
		{
			totalObject = YoutubeApi.searchItems("YOUR_SEARCH_API_KEY", term, type == 23?"channel":"playlist", nextPageToken, 20,false);
			
		}else if(type == 25)
		{
			totalObject = YoutubeApi.fetchPlaylists("YOUR_PLAYLIST_API_KEY", "playlists?",term, nextPageToken, 20);
		}
		 
		ArrayList<YTItemObject> list = null;
	 	// On a missing or failed response the token stays as it was, and so it does when
	 	// setBonusData has replaced the term since: the token belongs to the new term then.
	 	if(totalObject != null && totalObject.isResultOk())
	 	{
	 		list = totalObject.getListItemObjects();
	 		if(TextUtils.equals(term, bonusData))
	 			nextPageToken = totalObject.getNextPageToken();
	 	}
	 		
		// Callers always get a list, never null.
		if(list == null)
			list = new ArrayList<YTItemObject>();
		
		return list;
	}
	
	private void showItems(ArrayList<YTItemObject> list)
	{
		if(destroyed)
			return;
		// The adapter is detached before the list it shows is cleared and replaced.
		recyclerView.setAdapter(null);
		if(listItemObjects!=null)
		{
			listItemObjects.clear();
			listItemObjects = null;
		}
		listItemObjects = list;
		
		// An empty result creates no adapter, so the rows stay blank and updateEmptyState shows
		// the no-result layout.
		if(list!=null && list.size()>0){
			adapter=new YoutubePlaylistAdapter(activity, list, activity.boldTypeface,
					activity.regularTypeface);
			recyclerView.setAdapter(adapter);
			adapter.setOnItemClickListener(new YoutubePlaylistAdapter.OnItemClickListener() {

				@Override
				public void onItemClick(YTItemObject itemObject) {
					Logger.debug(TAG, "=========>data="+itemObject.getId()+"==>type="+itemObject.getType());
					// Only item types 2 and 3 open anything, and the host must be a SearchActivity
					// for the cast to hold.
					if(itemObject.getType() == 2){
						((SearchActivity)activity).showListVideos(itemObject.getType(), itemObject.getTitle(), itemObject.getId());
					}else if(itemObject.getType() == 3){
						((SearchActivity)activity).showPlaylistVideos(itemObject.getTitle(), itemObject.getId());
					}
					
				}
			});
			// Paging stays on only while the last response carried a next-page token.
			recyclerView.setAllowAddPage(!StringUtils.isEmpty(nextPageToken));
			onDataLoaded(listItemObjects);
		}
		updateEmptyState();
	}

	private void updateEmptyState() {
		if(layoutResult!=null)
		{
			boolean isEmpty = true;
			if(listItemObjects!=null && listItemObjects.size()>0)
				isEmpty = false;
			// The result layout is shown when there is nothing to list, a null list included.
			layoutResult.setVisibility(isEmpty?View.VISIBLE:View.GONE);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		destroyed = true;
		if(listItemObjects!=null)
		{
			listItemObjects.clear();
			listItemObjects = null;
		}
	}
	
	@Override
	public void onRefresh() {
		loadData();
	}
	
	@Override
	public void notifyDataChanged()
	{
		super.notifyDataChanged();
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}
	
	@Override
	public void readArguments()
	{
		super.readArguments();
		Bundle bundle = getArguments();
		if(bundle!=null)
		{
			// Without a type argument this is -1, which matches no fetch branch.
			type = bundle.getInt("type", -1);
			bonusData = bundle.getString("bonus_data");
		}
	}

	@Override
	public boolean isLoading() {
		// Follows the progress bar, which only first-page loads show. Page loads use the footer
		// instead.
		return progressBar!=null && progressBar.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onLoadNextPage() {
		// When offline, nothing is fetched and only a toast is shown.
		if(!NetworkUtils.isOnline(activity)){
			activity.showToastById(R.string.info_lose_internet);
		}else {
			// The term at request time is kept so that the returned page can be matched against
			// the current term.
			final String term = bonusData;
			ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
				
				@Override
				public void run() {
					final ArrayList<YTItemObject> list = fetchItems();
					// Later pages only go through updateFavorites. No ads are inserted into them.
					activity.playlistManager.updateFavorites(list);
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							hideLoadingFooter();
							if(!TextUtils.equals(term, bonusData)){
								// A page of a term that setBonusData has replaced since is dropped;
								// the new term's list and paging stay as its first page set them.
							}else if(!destroyed 
									&&list!=null
									&&list.size()>0
									&&listItemObjects!=null){
								for(YTItemObject item:list){
									// Items that PlaylistManager.containsTrack already finds in
									// the list are skipped, so overlapping pages don't duplicate
									// rows.
									if(!PlaylistManager.containsTrack(listItemObjects, item))
										listItemObjects.add(item);
								}
								recyclerView.setAllowAddPage(!StringUtils.isEmpty(nextPageToken));
							}else {
								// An empty page, a destroyed fragment or a missing list stops
								// further paging.
								recyclerView.setAllowAddPage(false);
							}
								
							recyclerView.setStartAddingPage(false);
							// Refreshes the adapter so the appended items appear.
							notifyDataChanged();
						}
					});
				}
			});
		}
	}
	
	@Override
	public void hideLoadingFooter()
	{
		if(loadingFooter!=null)
			loadingFooter.setVisibility(View.GONE);
	}
	
	@Override
	public void showLoadingFooter()
	{
		if(loadingFooter!=null)
			loadingFooter.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btn_refresh:
				loadData();
				break;
	
			default:
				break;
		}
	}

	@Override
	public void onPauseFragment()
	{
		super.onPauseFragment();
		if(activity!=null)
		{
			// Ads are removed from the held list before state is saved. attachContext puts them
			// back when they are missing.
			activity.playlistManager.removeNativeAds(listItemObjects);
			// The adapter refresh is posted to the UI thread.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					notifyDataChanged();
				}
			});
		}
	}
	
	@Override
	public void attachContext(Context context) {
		super.attachContext(context);
		// Re-insert native ads into the list when they are missing
		if(activity!=null 
				&& recyclerView!=null 
				&& listItemObjects!=null && !activity.playlistManager.hasNativeAds(listItemObjects)){
			final ArrayList<YTItemObject> list=activity.playlistManager.insertNativeAds(activity, listItemObjects, true);
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// showItems rebuilds the adapter so the rows match the list that has ads.
					showItems(list);
				}
			});
		}
	}
}
