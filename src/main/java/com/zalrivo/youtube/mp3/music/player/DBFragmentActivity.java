/*
 * Base activity that screens of the music player extend, gathering the shared pieces they need:
 * fonts, dialogs, ad banners and interstitials, a fragment stack, playlist and queue actions,
 * search, analytics and the link to the floating player service. Commands go to the service as
 * started intents whose action is the package name plus a suffix. Replies come back as one
 * broadcast action whose "action" extra carries the real event. Subclasses fill in empty hooks
 * such as openTab, onPlayerStatus, onQueueUpdated and onPlaybackStarted. Queue and playlist work
 * runs on ThreadManager executors and comes back to the UI thread through runOnUiThread.
 */
package com.zalrivo.youtube.mp3.music.player;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.DBFragment;
import com.zalrivo.youtube.mp3.music.player.model.PlaylistModel;
import com.zalrivo.youtube.mp3.music.player.view.DividerItemDecoration;
import com.zalrivo.youtube.mp3.music.player.youtubeplayer.playerservice.VideoFloatService;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppComponent;
import unnamed.Callback;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.IntentUtils;
import unnamed.Logger;
import unnamed.MusicPlayer;
import unnamed.NetworkUtils;
import unnamed.PlaylistManager;
import unnamed.PreferencesHelper;
import unnamed.ScreenUtils;
import unnamed.SearchListener;
import unnamed.StringUtils;
import unnamed.ThreadManager;

/**
 * Every screen inherits this shared state, so a subclass must call super in the lifecycle methods
 * below to keep ads, receivers and playback hand-off working.
 */
public class DBFragmentActivity extends AppCompatActivity implements AppComponent {
	public static final String TAG = DBFragmentActivity.class.getSimpleName();
	private Dialog progressDialog;
	public Typeface regularTypeface;
	public Typeface lightTypeface;
	public Typeface boldTypeface;
	public Typeface italicTypeface;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Shared MusicPlayer singleton that holds the play queue and current track; read here from
	 * both UI and background threads.
	 */
	public MusicPlayer playerManager;
	/**
	 * Only read in this class; subclasses must keep it up to date, because favorite, playlist,
	 * error and hide-ads broadcasts are ignored while it is false.
	 */
	public boolean isForeground;
	private PlayerActionReceiver playerReceiver;
	private ConnectivityReceiver connectivityReceiver;
	private NetworkStateListener networkListener;
	/**
	 * Decides whether onPause tells the player service that the screen went away; onResume sets it
	 * back to true, and onUserLeaveHint, stopPlaybackAndFinish and the go-to-detail broadcast
	 * clear it.
	 */
	public boolean keepPlayingOnPause = true;
	/**
	 * wasPaused and hasResumed together make onResume reload the background only on the first
	 * resume and after a real pause.
	 */
	private boolean wasPaused;
	private boolean hasResumed;
	public FirebaseAnalytics analytics;
	public jp.wasabeef.glide.transformations.BlurTransformation blurTransformation;
	/**
	 * Holds the labels of the last playlist picker; index 0 is always the create-playlist entry.
	 */
	private String[] playlistNames;
	private RelativeLayout adContainer;
	/**
	 * lastBackPressTime and backPressCount drive the press-back-twice exit in handleBackPress.
	 */
	private long lastBackPressTime;
	private int backPressCount;
	/**
	 * Stack of fragments this activity opened, newest last; stays null until initFragmentList, and
	 * every method that reads it treats null as empty.
	 */
	public ArrayList<Fragment> fragments;
	/**
	 * Set by a subclass before onResume; reportScreenView logs it at most once for each activity
	 * instance.
	 */
	public String screenName;
	private boolean screenReported;
	/**
	 * False (the default) makes the back key open a confirm dialog; true switches to the
	 * double-press toast.
	 */
	private boolean pressAgainToExit;
	public PlaylistManager playlistManager;
	public SearchView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fonts must be loaded before initProgressDialog, which styles its message with
		// lightTypeface.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		italicTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
		initProgressDialog();
		MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

		playlistManager = PlaylistManager.getInstance();
		playerManager = MusicPlayer.getInstance();
		analytics = FirebaseAnalytics.getInstance(this);
		blurTransformation = new jp.wasabeef.glide.transformations.BlurTransformation(this,
				com.bumptech.glide.Glide.get(this).getBitmapPool());

		// If ScreenUtils gives no two-element array, both sizes stay 0 and the getters return 0.
		int[] sizes = ScreenUtils.getScreenSize(this);
		if (sizes != null && sizes.length == 2) {
			screenWidth = sizes[0];
			screenHeight = sizes[1];
		}
	}

	/**
	 * Draws the saved background image with the blur applied, or the default drawable when no path
	 * is saved; layouts without img_bg are skipped, and load errors are only printed.
	 */
	public void loadBackground() {
		try {
			ImageView imageBg = (ImageView) findViewById(R.id.img_bg);
			if (imageBg != null) {
				String path = PreferencesHelper.getBackground(this);
				if (!StringUtils.isEmpty(path)) {
					ImageLoader.load(this, imageBg, path, blurTransformation,
							R.drawable.bg_default);
				} else {
					ImageLoader.load(this, imageBg, R.drawable.bg_default,
							blurTransformation);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the rating prompt only until the user accepts once: the positive button stores the
	 * rated flag and opens the store page for this package, and later calls then do nothing.
	 */
	public void showRateDialog() {
		boolean rated = PreferencesHelper.isRateApp(this);
		if (!rated) {
			// Asks from the third launch with no waiting days, offers "later" with a one-day
			// reminder and hides the "never" button.
			AppRate.with(this).setInstallDays(0).setLaunchTimes(3).setRemindInterval(1).setShowLaterButton(true)
					.setShowNeverButton(false).setShowTitle(false).setOnClickButtonListener(new OnClickButtonListener() {
				@Override
				public void onClickButton(int which) {
					if (which == Dialog.BUTTON_POSITIVE) {
						PreferencesHelper.setRateApp(DBFragmentActivity.this, true);
						String link = String.format("https://play.google.com/store/apps/details?id=%1$s",
								getPackageName());
						IntentUtils.openUrl(DBFragmentActivity.this, link);
					}
				}
			}).monitor();
			AppRate.showRateDialogIfMeetsConditions(this);
		}
	}

	/**
	 * The service only gets the screen-off action when keepPlayingOnPause is still true, so
	 * leaving by home (onUserLeaveHint) or through stopPlaybackAndFinish sends nothing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		wasPaused = true;
		if (keepPlayingOnPause) {
			startPlayerAction(".action.ACTION_SCREEN_OFF");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		reportScreenView();

		// Reset on each resume, so a flag cleared while leaving affects only that one pause.
		keepPlayingOnPause = true;
		if (wasPaused || !hasResumed) {
			wasPaused = false;
			hasResumed = true;
			loadBackground();
		}
	}

	/**
	 * Adds a smart banner to layout_ads only for non-premium users who are online; the container
	 * stays hidden until onAdLoaded calls refreshAds, which shows it and skips reloading because
	 * it already has a child.
	 */
	public void loadAds() {
		adContainer = (RelativeLayout) findViewById(R.id.layout_ads);
		boolean isShowAds = !MusicPlayer.getInstance().isPremium();
		if (isShowAds && NetworkUtils.isOnline(this) && adContainer != null) {
			AdView adView = new AdView(this);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView.setAdSize(AdSize.SMART_BANNER);
			adContainer.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID")
					.build();
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Logger.debug(TAG, "===========>Add loaded");
					refreshAds();
				}
			});
			adView.loadAd(adRequest);
			hideAds();
		} else {
			hideAds();
		}
	}

	/**
	 * The callback runs exactly once on every path: after the ad is closed, when it fails to load,
	 * or at once when offline or premium, so callers can place their follow-up step in it.
	 */
	public void showInterstitialAd(final Callback callback) {
		if (NetworkUtils.isOnline(this) && !MusicPlayer.getInstance().isPremium()) {
			final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
			interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID")
					.build();
			interstitialAd.loadAd(adRequest);
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// Shows the interstitial as soon as it loads, so the user sees it without a
					// further call.
					interstitialAd.show();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					if (callback != null) {
						callback.onDone();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					if (callback != null) {
						callback.onDone();
					}
				}
			});
		} else {
			if (callback != null) {
				callback.onDone();
			}
		}
	}

	/**
	 * Shows the banner for non-premium users and loads one only when the container has no ad view
	 * yet; premium users get it hidden.
	 */
	public void refreshAds() {
		if (adContainer != null) {
			if (!playerManager.isPremium()) {
				adContainer.setVisibility(View.VISIBLE);
				if (adContainer.getChildCount() == 0) {
					loadAds();
				}
			} else {
				hideAds();
			}
		}
	}

	public void hideAds() {
		if (adContainer != null) {
			adContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends onPauseFragment to each DBFragment in the given list; other fragment types and a null
	 * or empty list are ignored.
	 */
	public void pauseFragments(ArrayList<Fragment> fragments) {
		if (fragments != null && fragments.size() > 0) {
			for (Fragment fm : fragments) {
				if (fm instanceof DBFragment) {
					DBFragment dbFragment = (DBFragment) fm;
					dbFragment.onPauseFragment();
				}
			}
		}
	}

	/**
	 * Gives each DBFragment in the list a reference to this activity through attachContext; call
	 * it after fragments are restored so they do not keep an old context.
	 */
	public void attachContextToFragments(ArrayList<Fragment> fragments) {
		if (fragments != null && fragments.size() > 0) {
			for (final Fragment fm : fragments) {
				if (fm instanceof DBFragment) {
					DBFragment dbFragment = (DBFragment) fm;
					dbFragment.attachContext(this);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receivers are set back to null so a later register call can create and register them
		// again.
		if (playerReceiver != null) {
			this.unregisterReceiver(playerReceiver);
			playerReceiver = null;
		}
		if (connectivityReceiver != null) {
			this.unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

	/**
	 * Back is always consumed here and never passed to super: it opens the exit confirmation, or
	 * with pressAgainToExit set it counts toward the double press.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (!pressAgainToExit) {
					confirmExit();
				} else {
					handleBackPress();
				}
				isHandled = true;
				break;
			default:
				break;
		}

		return isHandled ? true : super.onKeyDown(keyCode, event);
	}

	public void setKeepScreenOn(boolean keepOn) {
		if (keepOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void setPressAgainToExit(boolean enabled) {
		this.pressAgainToExit = enabled;
	}

	// Exits only when back is pressed twice within two seconds.
	private void handleBackPress() {
		if (backPressCount >= 1) {
			if (System.currentTimeMillis() - lastBackPressTime <= 2000L) {
				// onAppExit runs before finish so subclasses can clean up while the activity is
				// still alive.
				onAppExit();
				finish();
				return;
			} else {
				backPressCount = 0;
			}
		}
		lastBackPressTime = System.currentTimeMillis();
		showToastById(R.string.info_press_again_to_exit);
		backPressCount++;
	}

	/**
	 * Builds a MaterialDialog without showing it; an iconId of -1 means no icon, and either
	 * callback may be null, in which case that button only closes the dialog.
	 */
	public MaterialDialog createDialog(int iconId, int titleId,
									   int okId, int cancelId,
									   String message,
									   final Callback okCallback, final Callback cancelCallback) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.title(titleId);
		if (iconId != -1) {
			builder.iconRes(iconId);
		}
		builder.content(message);
		builder.backgroundColor(getResources().getColor(R.color.white));
		builder.titleColor(getResources().getColor(R.color.black_text));
		builder.contentColor(getResources().getColor(R.color.black_text));
		builder.positiveColor(getResources().getColor(R.color.colorAccent));
		builder.negativeColor(getResources().getColor(R.color.black_text));
		builder.negativeText(cancelId);
		builder.positiveText(okId);
		builder.cancelable(true);
		// Bold is used for the title and light for the content and buttons.
		builder.typeface(boldTypeface, lightTypeface);
		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(final MaterialDialog dialog) {
				super.onPositive(dialog);
				if (okCallback != null) {
					okCallback.onDone();
				}
			}

			@Override
			public void onNegative(final MaterialDialog dialog) {
				super.onNegative(dialog);
				if (cancelCallback != null) {
					cancelCallback.onDone();
				}
			}
		});
		return builder.build();
	}

	public void showMessageDialog(int title, String message, int okText, int cancelText,
								  final Callback okCallback) {
		// Passes a null cancel callback, so the negative button only dismisses.
		showDialogWithCancel(title, message, okText, cancelText, okCallback, null);
	}

	public void showDialogWithCancel(int title, String message, int okText, int cancelText,
									 final Callback okCallback, final Callback cancelCallback) {
		MaterialDialog dialog = createDialog(-1, title, okText, cancelText, message, okCallback,
				cancelCallback);
		dialog.show();
	}

	/**
	 * Yes runs onAppExit and then finish; No has an empty callback and only closes the dialog.
	 */
	public void confirmExit() {
		MaterialDialog dialog = createDialog(R.drawable.ic_launcher, R.string.title_confirm,
				R.string.title_yes, R.string.title_no,
				getString(R.string.info_close_app),
				new Callback() {
					@Override
					public void onDone() {
						onAppExit();
						finish();
					}
				}, new Callback() {
					@Override
					public void onDone() {

					}
				});
		dialog.show();
	}

	/**
	 * Builds a modal progress dialog with no title: it cannot be cancelled, and its key listener
	 * swallows back, so only code can dismiss it.
	 */
	private void initProgressDialog() {
		progressDialog = new Dialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.item_progress_bar);
		TextView tv = (TextView) progressDialog.findViewById(R.id.tv_message);
		tv.setTypeface(lightTypeface);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void showToastById(int resourceId) {
		showToast(getString(resourceId));
	}

	public void showToast(final String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Empty hook that runs right before the activity finishes on user exit.
	 */
	public void onAppExit() {

	}

	/**
	 * Must be called before addFragment or showFragment; otherwise fragments are neither tracked
	 * nor popped.
	 */
	public void initFragmentList() {
		fragments = new ArrayList<>();
	}

	public void addFragment(Fragment fragment) {
		if (fragment != null && fragments != null) {
			// Adds and removes on the stack lock on the list itself, so callers on other threads
			// see a consistent stack.
			synchronized (fragments) {
				fragments.add(fragment);
			}
		}
	}

	/**
	 * Removes the newest fragment from the stack and returns true only when it is a DBFragment,
	 * which gets onRemovedFromStack; a non-DBFragment is still removed but the method returns
	 * false, and an empty or null stack also gives false.
	 */
	public boolean popFragment(final Callback callback) {
		if (fragments != null && fragments.size() > 0) {
			int size = fragments.size();
			if (size > 0) {
				synchronized (fragments) {
					Fragment fm = fragments.remove(size - 1);
					if (fm != null && fm instanceof DBFragment) {
						DBFragment dbFragment = (DBFragment) fm;
						dbFragment.onRemovedFromStack(this);
						return true;
					}
				}
			}
		}
		return false;
	}

	public void showFragment(String tag, int containerId, String className,
							 String fragmentNameHide, Bundle bundle) {
		// Goes through showFragmentWithTag with id 0, so it hides only by tag.
		showFragmentWithTag(tag, containerId, className, 0, fragmentNameHide, bundle);
	}

	public void showFragmentHiding(String tag, int containerId, String className, int idFragment,
								   Bundle bundle) {
		// Passes a null tag to hide, so it hides only by container id.
		showFragmentWithTag(tag, containerId, className, idFragment, null, bundle);
	}

	/**
	 * Opens the named fragment class in containerId unless a fragment with the same non-empty tag
	 * already exists; an empty tag always adds a new one.
	 */
	public void showFragmentWithTag(String tag, int containerId, String className, int idFragment,
									String fragmentNameHide, Bundle bundle) {
		if (StringUtils.isEmpty(tag) || getSupportFragmentManager().findFragmentByTag(tag)
				== null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Stores which fragment was hidden under "id_fragment" and "name_fragment" so the new
			// fragment can find it later; nothing is stored when bundle is null.
			if (bundle != null) {
				if (idFragment != 0) {
					bundle.putInt("id_fragment", idFragment);
				}
				if (!StringUtils.isEmpty(fragmentNameHide)) {
					bundle.putString("name_fragment", fragmentNameHide);
				}
			}
			Fragment fragment = Fragment.instantiate(this, className, bundle);
			// Pushed onto the local stack before the transaction commits, so getCurrentFragmentTag
			// sees the new fragment at once.
			addFragment(fragment);
			transaction.add(containerId, fragment, tag);
			if (idFragment != 0) {
				Fragment fh = getSupportFragmentManager().findFragmentById(idFragment);
				if (fh != null) {
					transaction.hide(fh);
				}
			}
			if (!StringUtils.isEmpty(fragmentNameHide)) {
				Fragment fh = getSupportFragmentManager().findFragmentByTag(fragmentNameHide);
				if (fh != null) {
					transaction.hide(fh);
				}
			}
			// commit runs asynchronously, so findFragmentByTag may not return the new fragment
			// right after this call.
			transaction.commit();
		}
	}

	/**
	 * Returns the tag of the top of the stack, or null when the stack is empty or its top is not a
	 * DBFragment.
	 */
	public String getCurrentFragmentTag() {
		if (fragments != null && fragments.size() > 0) {
			Fragment fm = fragments.get(fragments.size() - 1);
			if (fm instanceof DBFragment) {
				DBFragment dbFragment = (DBFragment) fm;
				return dbFragment.getTag();
			}
		}
		return null;
	}

	/**
	 * Lists "create playlist" first and then the saved playlists; tapping an existing playlist
	 * adds the track to it, and tapping the first entry opens the name editor and adds the track
	 * to the playlist just created.
	 */
	public void showPlaylistPicker(final YTItemObject yt, final Callback onDone) {
		final ArrayList<PlaylistModel> playlists = playlistManager.getPlaylists();
		if (playlists != null && playlists.size() > 0) {
			// Example: with two playlists the array has 3 entries, and index 2 maps to
			// playlists.get(1).
			playlistNames = new String[playlists.size() + 1];
			playlistNames[0] = getResources().getStringArray(R.array.list_create_playlist)[0];
			for (int i = 1; i < playlistNames.length; i++) {
				PlaylistModel model = playlists.get(i - 1);
				playlistNames[i] = model.getName();
			}
		} else {
			playlistNames = getResources().getStringArray(R.array.list_create_playlist);
		}
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.backgroundColor(Color.WHITE);
		builder.title(R.string.title_select_playlist);
		builder.titleColor(getResources().getColor(R.color.black_text));
		builder.items(playlistNames);
		builder.itemsColor(getResources().getColor(R.color.black_secondary_text));
		builder.positiveColor(getResources().getColor(R.color.colorAccent));
		builder.positiveText(R.string.title_cancel);
		builder.cancelable(true);
		builder.typeface(boldTypeface, regularTypeface);
		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
			}
		});

		builder.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View itemView,
						  final int which, CharSequence text) {
				try {
					// The first item creates a new playlist, the others are existing playlists.
					if (playlists != null && playlists.size() > 0 && which > 0) {
						// The first callback runs when the track is already in that playlist and
						// only shows a toast; the second runs on success, shows the added message
						// and then runs onDone.
						playlistManager.addTrackToPlaylist(yt, playlists.get(which - 1), new Callback() {
							@Override
							public void onDone() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToastById(R.string.info_song_already_playlist);
									}
								});

							}
						}, new Callback() {
							@Override
							public void onDone() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										String message = String.format(getString(R.string.format_add_song_to_playlist), yt.getTitle(), playlists.get(which - 1).getName());
										showToast(message);
									}
								});
								if (onDone != null) {
									onDone.onDone();
								}
							}
						});
					} else {
						// The create path also runs when there are no playlists, since index 0 is
						// then the only entry.
						showPlaylistEditor(false, null, new Callback() {
							@Override
							public void onDone() {
								final ArrayList<PlaylistModel> list = playlistManager.getPlaylists();
								// Relies on addPlaylist putting the new playlist at the end of
								// getPlaylists, so the last element is the one just saved.
								playlistManager.addTrackToPlaylist(yt, list.get(list.size() - 1), new Callback() {
									@Override
									public void onDone() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showToastById(R.string.info_song_already_playlist);
											}
										});

									}
								}, onDone);
								// In front the playlist tab opens directly; otherwise a playlist
								// broadcast is sent, which the receiver acts on once the screen is
								// in the foreground.
								if (isForeground) {
									openTab(9);
								} else {
									broadcastAction(".action.ACTION_PLAYLIST");
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.build().show();
	}

	/**
	 * Empty hook that subclasses override to switch tabs; 9 is passed after playlist and queue
	 * changes.
	 */
	public void openTab(int tabId) {

	}

	/**
	 * Asks each DBFragment on the stack to redraw from its data, as after native ads are stripped
	 * in syncPlayQueue.
	 */
	public void refreshFragmentViews() {
		if (fragments != null && fragments.size() > 0) {
			for (Fragment fm : fragments) {
				if (fm instanceof DBFragment) {
					DBFragment dbFragment = (DBFragment) fm;
					dbFragment.notifyDataChanged();
				}
			}
		}
	}

	/**
	 * Shows a name input dialog that creates a playlist, or renames the given one when isEdit is
	 * true, in which case playlist must not be null because its name prefills the field.
	 */
	public void showPlaylistEditor(final boolean isEdit, final PlaylistModel playlist,
								   final Callback onSaved) {
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View view = mLayoutInflater.inflate(R.layout.dialog_edit_text, null);
		final EditText nameInput = (EditText) view.findViewById(R.id.ed_name);
		nameInput.setTextColor(getResources().getColor(R.color.black_text));
		nameInput.setHighlightColor(getResources().getColor(R.color.black_secondary_text));
		nameInput.setHint(R.string.title_playlist_name);
		if (isEdit) {
			nameInput.setText(playlist.getName());
		}
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.backgroundColor(Color.WHITE);
		builder.title(R.string.title_playlist_name);
		builder.titleColor(getResources().getColor(R.color.black_text));
		builder.contentColor(getResources().getColor(R.color.black_secondary_text));
		builder.customView(view, false);
		builder.positiveColor(getResources().getColor(R.color.colorAccent));
		builder.positiveText(isEdit ? R.string.title_save : R.string.title_create);
		builder.negativeText(R.string.title_cancel);
		builder.negativeColor(getResources().getColor(R.color.black_text));
		builder.cancelable(true);
		builder.typeface(boldTypeface, regularTypeface);
		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				// The keyboard is hidden before saving because the dialog forces it visible on
				// open.
				NetworkUtils.hideKeyboard(DBFragmentActivity.this, nameInput);
				String name = nameInput.getText().toString();
				savePlaylist(isEdit, playlist, name, onSaved);
			}
		});
		final MaterialDialog dialog = builder.build();
		// The keyboard Done action saves too, and dismisses the dialog itself since no dialog
		// button was pressed.
		nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				boolean isHandled = false;
				switch (actionId) {
					case EditorInfo.IME_ACTION_DONE:
						String name = nameInput.getText().toString();
						savePlaylist(isEdit, playlist, name, onSaved);
						dialog.dismiss();
						isHandled = true;
						break;
					default:
						break;
				}
				return isHandled;
			}
		});
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
	}

	/**
	 * Shows a toast and skips onDone for an empty name or one already taken, so callers' follow-up
	 * runs only after a real save.
	 */
	private void savePlaylist(boolean isEdit, PlaylistModel playlist, String name,
							  Callback onDone) {
		if (StringUtils.isEmpty(name)) {
			showToastById(R.string.info_playlistname_error);
		} else {
			if (playlistManager.containsPlaylistName(name)) {
				showToastById(R.string.info_playlist_name_existed);
			} else {
				if (!isEdit) {
					// A new playlist's id is the current time in milliseconds, and it starts with
					// empty track object and id lists.
					playlist = new PlaylistModel(System.currentTimeMillis(), name);
					playlist.setListTrackObjects(new ArrayList<>());
					playlist.setListTrackIds(new ArrayList<>());
					playlistManager.addPlaylist(playlist);
				} else {
					playlistManager.renamePlaylist(playlist, name);
				}
				if (onDone != null) {
					onDone.onDone();
				}
			}
		}
	}

	/**
	 * Shares the title and a watch link built from the item id as plain text through the system
	 * chooser.
	 */
	public void shareTrack(YTItemObject song) {
		String url = String.format("http://www.youtube.com/watch?v=%1$s", song.getId());
		if (!StringUtils.isEmpty(url)) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, song.getTitle() + "\n" + url);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Share Via"));
		}
	}

	/**
	 * action is a suffix such as ".action.PLAY"; the service gets it with this app's package name
	 * in front, which keeps the action names unique to this package.
	 */
	public void startPlayerAction(String action) {
		Intent actionIntent = new Intent(this, VideoFloatService.class);
		actionIntent.setAction(getPackageName() + action);
		startService(actionIntent);
	}

	public void startPlayerActionWithValue(String action, String value) {
		Intent actionIntent = new Intent(this, VideoFloatService.class);
		actionIntent.setAction(getPackageName() + action);
		// The service reads the extra value under the key "value".
		actionIntent.putExtra("value", value);
		startService(actionIntent);
	}

	public void onPlayerStatus(String songId, String action, int state) {

	}

	/**
	 * Registers only once; onDestroy unregisters it and sets it back to null.
	 */
	public void registerPlayerReceiver() {
		if (playerReceiver == null) {
			playerReceiver = new PlayerActionReceiver();
			IntentFilter intentToReceiveFilter = new IntentFilter();
			intentToReceiveFilter.addAction(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
			registerReceiver(playerReceiver, intentToReceiveFilter);
		}
	}

	/**
	 * The intent action is always the shared broadcast action, and the real event, prefixed with
	 * the package name, goes in the "action" extra; PlayerActionReceiver unpacks it the same way.
	 */
	public void broadcastAction(String action) {
		Intent broadCastIntent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
		broadCastIntent.putExtra("action", getPackageName() + action);
		sendBroadcast(broadCastIntent);
	}

	/**
	 * Sends the song id and an int state under "type"; a receiving activity treats state 7 as
	 * added to favorites and any other value as not added.
	 */
	public void broadcastFavorite(String songId, int state) {
		Intent broadCastIntent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
		broadCastIntent.putExtra("action", getPackageName() + ".action.ACTION_FAVORITE");
		broadCastIntent.putExtra("type", state);
		broadCastIntent.putExtra("KEY_SONG_ID", songId);
		sendBroadcast(broadCastIntent);
	}

	public void showTrackOptions(View parent, YTItemObject track) {
		showTrackOptionsWithPlaylist(parent, track, null);
	}

	/**
	 * Queue checks run on the secondary executor and the bottom sheet is built back on the UI
	 * thread, because Views may only be touched there.
	 */
	public void showTrackOptionsWithPlaylist(View parent, YTItemObject track,
											 PlaylistModel playlist) {
		ThreadManager.getInstance().getSecondaryExecutor().execute(new Runnable() {
			@Override
			public void run() {
				boolean showAddToQueue = playerManager.findTrackById(track.getId()) == null;
				boolean isNext = playerManager.isNextTrack(track.getId());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						com.cocosw.bottomsheet.BottomSheet.Builder builder = new com.cocosw.bottomsheet.BottomSheet.Builder(DBFragmentActivity.this, R.style.BottomSheet_StyleDialog);
						builder.title(R.string.title_options);
						if (showAddToQueue) {
							// Sheet ids 1 to 5 are the cases in the click listener below;
							// add-to-queue appears only when the track is not already queued, and
							// play-next only when it is not already the next track.
							builder.sheet(1, R.drawable.ic_add_to_queue_black_24dp, R.string.title_add_to_queue);
						}
						if (!isNext) {
							builder.sheet(2, R.drawable.ic_queue_play_next_black_24dp, R.string.title_play_next);
						}
						// With a null playlist the sheet offers add to playlist; inside a playlist
						// it offers remove from it instead.
						if (playlist == null) {
							builder.sheet(3, R.drawable.ic_playlist_add_black_24dp, R.string.title_add_to_playlist);
						} else {
							builder.sheet(4, R.drawable.ic_delete_black_24dp, R.string.title_delete_to_playlist);
						}
						builder.sheet(5, R.drawable.ic_share_black_24dp, R.string.title_share);
						builder.listener(new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								switch (item.getItemId()) {
									case 1:
										addToQueue(track);
										break;
									case 2:
										playNext(track);
										break;
									case 3:
										showPlaylistPicker(track, new Callback() {
											@Override
											public void onDone() {
												openTab(9);
											}
										});
										break;
									case 4:
										// The remove callback may run off the UI thread, so
										// openTab is posted back with runOnUiThread.
										playlistManager.removeTrackFromPlaylist(track, playlist, new Callback() {
											@Override
											public void onDone() {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														openTab(9);
													}
												});

											}
										});
										break;
									case 5:
										shareTrack(track);
										break;
									default:
										break;
								}
								return true;
							}
						});

						builder.build().show();
					}
				});

			}
		});

	}

	/**
	 * Only the first listener is kept; later calls are ignored while the receiver stays
	 * registered, until onDestroy unregisters it.
	 */
	public void registerConnectivityListener(NetworkStateListener listener) {
		if (connectivityReceiver == null) {
			connectivityReceiver = new ConnectivityReceiver();
			IntentFilter intentToReceiveFilter = new IntentFilter();
			intentToReceiveFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(connectivityReceiver, intentToReceiveFilter);
			networkListener = listener;
		}
	}

	public interface NetworkStateListener {
		public void onNetworkChanged(boolean isOk);
	}

	/**
	 * Walks the TabLayout's first child and each tab view's children, setting the typeface on
	 * every TextView it finds; a different view layout throws, and the exception is only printed.
	 */
	public void applyTabTypeface(TabLayout tabLayout, Typeface tabTypeface) {
		try {
			ViewGroup root = (ViewGroup) tabLayout.getChildAt(0);
			int tabsCount = root.getChildCount();
			for (int i = 0; i < tabsCount; i++) {
				ViewGroup tabViewChild = (ViewGroup) root.getChildAt(i);
				int tabChildrenCount = tabViewChild.getChildCount();
				for (int j = 0; j < tabChildrenCount; j++) {
					View tabViewChildAt = tabViewChild.getChildAt(j);
					if (tabViewChildAt instanceof AppCompatTextView
							|| tabViewChildAt instanceof TextView) {
						((TextView) tabViewChildAt).setTypeface(tabTypeface);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setActionBarTitle(String actionbarTitle) {
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setTitle(actionbarTitle);
		}
	}

	public void setActionBarTitleById(int titleId) {
		setActionBarTitle(getResources().getString(titleId));
	}

	/**
	 * Uses my_toolbar as the action bar when the layout has one; the action bar helpers below do
	 * nothing while getSupportActionBar is null.
	 */
	public void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
	}

	public void elevateActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setElevation(getResources().getDimensionPixelOffset(R.dimen.card_elevation));
		}
	}

	public void flattenActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setElevation(0f);
		}
	}

	public void setActionBarColor(int color) {
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setBackgroundDrawable(new ColorDrawable(color));
		}
	}

	/**
	 * Hooks the search menu item to the listener; submitting collapses the field before the
	 * listener gets the query, and every listener call is skipped when listener is null.
	 */
	public void setupSearchView(Menu menu, int menuId, final SearchListener listener) {
		MenuItem searchItem = menu.findItem(menuId);

		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				closeSearch();
				if (listener != null) {
					listener.onQuerySubmitted(query);
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (listener != null) {
					listener.onQueryChanged(newText);
				}
				return true;
			}
		});
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onSearchOpened();
				}
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				if (listener != null) {
					listener.onSearchClosed();
				}
				// Returning false lets SearchView carry out its normal close after the listener is
				// told.
				return false;
			}
		});

		searchView.setQueryHint(getString(R.string.title_search_music));
		searchView.setSubmitButtonEnabled(true);

	}

	/**
	 * Clears the query without submitting it, collapses the view and hides the keyboard; it does
	 * nothing when the search view is missing or already collapsed.
	 */
	public void closeSearch() {
		if (searchView != null && !searchView.isIconified()) {
			searchView.setQuery("", false);
			searchView.setIconified(true);
			NetworkUtils.hideKeyboard(this, searchView);
		}
	}

	@Override
	public void onBackPressed() {
		// An open search is closed first, so back leaves the screen only when search is collapsed.
		if (searchView != null && !searchView.isIconified()) {
			closeSearch();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Runs from onResume; screenReported makes it log once, so later resumes of the same activity
	 * log nothing.
	 */
	public void reportScreenView() {
		if (!StringUtils.isEmpty(screenName) && !screenReported) {
			screenReported = true;
			logScreenEvent("GoToScreen", screenName);
		}
	}

	/**
	 * The screen name is sent as both item id and item name, and type as the content type, under
	 * the SELECT_CONTENT event.
	 */
	public void logScreenEvent(String type, String screenName) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, screenName);
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	/**
	 * Passes the favorite change to every DBFragment on the stack; an exception from one fragment
	 * stops the loop and is only printed.
	 */
	public void updateFavoriteState(String id, boolean isAddedToFavorite, boolean isRemove) {
		try {
			if (fragments != null && fragments.size() > 0) {
				for (Fragment fm : fragments) {
					if (fm instanceof DBFragment) {
						DBFragment fragment = (DBFragment) fm;
						fragment.updateFavorite(id, isAddedToFavorite);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches countryCodes with the index range of languageCodes, so the two arrays are paired by
	 * index: a match at countryCodes[3] stores languageCodes[3].
	 */
	public void detectCountryAndSave() {
		try {
			String code = Locale.getDefault().getCountry();
			// Falls back to the first language when the country is not listed.
			int pos = 0;
			int arrayLength = languageCodes.length;
			if (arrayLength > 0) {
				for (int i = 0; i < arrayLength; i++) {
					boolean isFound = code != null && code.equalsIgnoreCase(countryCodes[i]);
					if (isFound) {
						pos = i;
						break;
					}
				}
			}
			String language = languageCodes[pos];
			PreferencesHelper.setLanguage(this, language);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the default locale's country and uses "US" only if reading it throws.
	 */
	public String getCountryCode() {
		String code = null;
		try {
			code = Locale.getDefault().getCountry();
		} catch (Exception e) {
			e.printStackTrace();
			code = "US";
		}
		return code;
	}

	/**
	 * Empty hook run when a new track starts from this activity, after the banner is hidden.
	 */
	public void onPlaybackStarted() {

	}

	/**
	 * Starts the list from the given track unless offline (toast) or that track is already
	 * current, in which case nothing changes; ids are compared ignoring case.
	 */
	public void playTrackList(final YTItemObject track, final ArrayList<YTItemObject>
			tracks) {
		if (!NetworkUtils.isOnline(this)) {
			showToastById(R.string.info_lose_internet);
		} else {
			logScreenEvent("GoToScreen", "PlayerScreen");
			if (tracks != null && tracks.size() > 0) {
				try {
					YTItemObject currentTrack = MusicPlayer.getInstance().getCurrentTrack();
					if (currentTrack == null || (!currentTrack.getId().equalsIgnoreCase(track
							.getId()))) {
						hideAds();
						onPlaybackStarted();
						ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
							@Override
							public void run() {
								// Works on a clone so removing native ads does not change the
								// caller's list, which may still back an adapter.
								final ArrayList<YTItemObject> newList = (ArrayList<YTItemObject>) tracks.clone();
								playlistManager.removeNativeAds(newList);
								// The queue is set before the current track and both before PLAY,
								// so the service finds the track in the new queue when it starts.
								playerManager.setPlayList(newList);
								playerManager.setCurrentTrack(track);
								startPlayerAction(".action.PLAY");
								// Called on the background executor, so subclasses must post view
								// updates to the UI thread.
								onQueueUpdated();
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure before the background task starts sends STOP so the service does
					// not keep playing an old state.
					startPlayerAction(".action.STOP");
				}
			}

		}
	}

	/**
	 * Only premium users get native ads stripped; the list is changed in place in the background,
	 * then the fragments redraw on the UI thread.
	 */
	public void syncPlayQueue(final ArrayList<?> tracks) {
		if (MusicPlayer.getInstance().isPremium()) {
			ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
				@Override
				public void run() {
					playlistManager.removeNativeAds(tracks);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshFragmentViews();
						}
					});
				}
			});
		}
	}

	public void addToQueue(final YTItemObject track) {
		ThreadManager.getInstance().getSecondaryExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Read before the track is added, so updateCurrentTrack starts playback only when
				// the queue was empty.
				final boolean isEmpty;
				ArrayList<YTItemObject> currentList = playerManager.getPlayList();
				isEmpty = currentList == null || currentList.size() == 0;
				// The callback can arrive off the UI thread, so the tab switch is posted back.
				playlistManager.addToList(10, track, new Callback() {
					@Override
					public void onDone() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								openTab(9);
							}
						});

					}
				});
				// A false result shows a toast with the title turned from HTML to text instead of
				// updating the queue.
				if (playerManager.addToQueue(track)) {
					updateCurrentTrack(track, isEmpty);
					onQueueUpdated();
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String message = String.format(getString(R.string.format_add_song_to_current_play), Html.fromHtml(track.getTitle()));
							showToast(message);
						}
					});
				}
			}
		});
	}

	public void playNext(final YTItemObject track) {

		ThreadManager.getInstance().getSecondaryExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final boolean isEmpty;
				ArrayList<YTItemObject> currentList = playerManager.getPlayList();
				isEmpty = currentList == null || currentList.size() == 0;
				playlistManager.addToList(10, track, new Callback() {
					@Override
					public void onDone() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								openTab(9);
							}
						});

					}
				});
				if (playerManager.addNext(track)) {
					updateCurrentTrack(track, isEmpty);

				}
				// Unlike addToQueue, onQueueUpdated runs even when addNext returns false.
				onQueueUpdated();
			}
		});
	}

	public void onQueueUpdated() {

	}

	/**
	 * Only when the queue was empty does the track become current and PLAY go out; the banner hide
	 * and the hook then run on the UI thread, since this is called from worker threads.
	 */
	public void updateCurrentTrack(YTItemObject track, boolean isFirstTrack) {
		if (isFirstTrack) {
			playerManager.setCurrentTrack(track);
			startPlayerAction(".action.PLAY");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideAds();
					onPlaybackStarted();
				}
			});
		}
	}

	/**
	 * Does nothing on platforms where FileUtils reports no translucent status support.
	 */
	public void setTranslucentStatus(boolean enable) {
		if (FileUtils.supportsTranslucentStatus()) {
			if (enable) {
				getWindow().addFlags(WindowManager.LayoutParams
						.FLAG_TRANSLUCENT_STATUS);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams
						.FLAG_TRANSLUCENT_STATUS);
			}
		}
	}

	/**
	 * Sets a vertical linear layout, adds the divider only when one is given, and marks the size
	 * fixed, so items must not change the RecyclerView's own size.
	 */
	public void setupRecyclerView(RecyclerView mRecycler, Drawable mDivider) {
		if (mDivider != null) {
			mRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, mDivider));
		}
		mRecycler.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation( LinearLayoutManager.VERTICAL );

		mRecycler.setLayoutManager(mLayoutManager);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		keepPlayingOnPause = false;
	}

	/**
	 * Clears keepPlayingOnPause before finish so the pause that follows does not send screen-off
	 * after ACTION_THUMB.
	 */
	public void stopPlaybackAndFinish() {
		keepPlayingOnPause = false;
		startPlayerAction(".action.ACTION_THUMB");
		finish();
	}

	/**
	 * Sends the new position as floats posX and posY, with save_mode, to the service through a
	 * started intent.
	 */
	public void updateThumbPosition(float newX, float newY, boolean saveMode) {
		Intent actionIntent = new Intent(this, VideoFloatService.class);
		actionIntent.setAction(getPackageName() + ".action.ACTION_UPDATE_THUMB_POS");
		actionIntent.putExtra("posX", newX);
		actionIntent.putExtra("posY", newY);
		actionIntent.putExtra("save_mode", saveMode);
		startService(actionIntent);
	}

	/**
	 * Unpacks the broadcasts sent by broadcastAction, broadcastFavorite and the player service;
	 * the checks run in order, and most act only while the screen is in the foreground.
	 */
	private class PlayerActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			try {
				if (data != null) {
					String action = data.getAction();
					if (!StringUtils.isEmpty(action)) {
						String packageName = getPackageName();
						if (action.equals(packageName + ".action.ACTION_BROADCAST_PLAYER")) {
							String realAction = data.getStringExtra("action");
							// "type" defaults to -1 when absent, so a favorite event without it
							// counts as not added.
							int state = data.getIntExtra("type", -1);
							String songId = data.getStringExtra("KEY_SONG_ID");

							if ((realAction.equals(packageName + ".action.ACTION_FAVORITE")
									&& isForeground)) {
								updateFavoriteState(songId, state == 7, false);
							} else if (realAction.equals(packageName + ".action.ACTION_PLAYLIST") && isForeground) {
								openTab(9);
							} else if (realAction.equals(packageName + ".action" +
									".ACTION_GO_TO_DETAIL")) {
								// Runs even in the background, so the next pause does not send
								// screen-off while a detail screen opens.
								keepPlayingOnPause = false;
							} else {
								// The error toast does not end the chain: the same event still
								// reaches the hide-ads check and onPlayerStatus.
								if ((realAction.equals(packageName + ".action" +
										".ERROR") && isForeground)) {
									showToastById(R.string.info_youtube_error);
								}
								if ((realAction.equals(packageName + ".action" +
										".ACTION_HIDE_ADS") && isForeground)) {
									hideAds();
								} else if (realAction.equals(packageName + ".action" +
										".STOP")) {
									refreshAds();
								}
								// Every event not handled above, STOP and ERROR included, reaches
								// the subclass hook with its song id and state.
								onPlayerStatus(songId, realAction, state);
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports every connectivity change as online or offline to the one listener kept by
	 * registerConnectivityListener.
	 */
	private class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (networkListener != null) {
				networkListener.onNetworkChanged(NetworkUtils.isOnline(DBFragmentActivity.this));
			}
		}
	}
}
