/*
 * Shows another user's profile: name, location, photo, last-active time, favourite and like
 * counts, and a grid of that user's items. Three requests run in sequence, and each one is started
 * from the listener after the previous one is parsed: profile (type 48), then stats (20), then the
 * item page (19). Parsed results are read back from SettersNGetters rather than from the callback
 * arguments. The progress dialog shown in onCreate is dismissed only when the item page arrives or
 * on a fetch or token error. Tapping a grid item opens Detailed for that item's id.
 */
package vee.HexWhale.LenDen;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

import it.carlom.stikkyheader.core.HeaderGridView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Parsers.ItemStats.GetItemStats;
import vee.HexWhale.LenDen.Parsers.ProfileItems.GetProfileItems;
import vee.HexWhale.LenDen.Parsers.ProfileOther.GetProfileOther;
import vee.HexWhale.LenDen.Storage.GlobalSharedPrefs;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.Utils.GeneralMethods;
import vee.HexWhale.LenDen.Utils.Loading;
import vee.HexWhale.LenDen.Utils.RateClickLisener;
import vee.HexWhale.LenDen.aUI.Adapters.ProfileAdapter;
import vee.HexWhale.LenDen.aUI.Adapters.ProfileOtherAdapter;
import vee.HexWhale.LenDen.aUI.Fragments.MenuDialogFragment;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;
import vee.HexWhale.LenDen.bg.Threads.TagGen;

public class ProfileOther extends Activity implements RateClickLisener {

	GetProfileOther profile;
	GetItemStats itemStats;
	GetProfileItems profileItems;
	/**
	 * Starts as a literal so the userID log in onCreate has a tag, then onCreate replaces it with
	 * the TagGen value.
	 */
	private String tag = "ProfileOther";
	private String userID;
	GlobalSharedPrefs mPrefs ;
	GetDataFromUrl mDataFromUrl;
	private ProgressDialog progressDialog;
	 ImageLoader imageLoader;
	 DisplayImageOptions options, optionsDp;
	 HeaderGridView grid;
	ProfileOtherAdapter adapter;
	ProfileAdapter adapter1;
	 /**
	  * page and offset go into the type-19 request body as strings; page starts at 1 and offset is
	  * 10.
	  */
	 int page = 1;
		int offset = 10;
		/**
		 * nextPage decides whether a later items result is appended to the adapter or replaces its
		 * data; it is cleared after an append.
		 */
		private boolean start, nextPage;
		/**
		 * Items of the first result, kept so the grid click handler can map a position to an item
		 * id.
		 */
		List<Items> list ;
		
		ImageView backDP;

	ImageView mDp ;
	TextView mName, mSFavs, mSLikes, mLocation, mLastUpdate;
	File cacheDir;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_other);
		
		ActionBar ab = getActionBar();
		if (ab != null) {
			
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
			View v = LayoutInflater.from(this).inflate(R.layout.custom_ab, null);
			ab.setCustomView(v, lp);
			ab.setDisplayShowCustomEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayHomeAsUpEnabled(false);
			ab.setDisplayShowTitleEnabled(false);
			ab.setDisplayUseLogoEnabled(false);
		}

		// If the extra is absent, userID is null and the request bodies carry the text "null",
		// because they build the value with "" + userID.
		userID = getIntent().getStringExtra("userID");
		
		Log.d(tag, "USER ID - "+userID);
		initView();
		tag = TagGen.getTag(this.getClass());
		
		 mPrefs = new GlobalSharedPrefs(this);
		 progressDialog = Loading.setup(this);
		// Must run before any response arrives, since the profile callback uses imageLoader and
		// both option sets.
		initilizeImageCache();
		progressDialog.show();
		 // The listener is bound here, so every fetch from this activity reports to
		 // mFetcherListener.
		 mDataFromUrl = new GetDataFromUrl(this, mFetcherListener);
	// Starts the chain with the profile request; the stats and items requests are sent from the
	// listener.
	sendRequest();
	
	}

	
	private void initView(){
		grid = (HeaderGridView) findViewById(R.id.listview);
		mDp = (ImageView) findViewById(R.id.profileDP);
		backDP = (ImageView) findViewById(R.id.backDP);
		mName = (TextView) findViewById(R.id.name);
		mSFavs = (TextView) findViewById(R.id.profile_stats_favs);
		mSLikes = (TextView) findViewById(R.id.profile_stats_likes);
		mLocation = (TextView) findViewById(R.id.profile_loc);
		mLastUpdate = (TextView) findViewById(R.id.last_update);
	}
	
	/**
	 * Handles clicks from the custom bar by view id; the menu dialog gets this activity as its
	 * rate listener, so its rate action lands in onRateClick.
	 */
	public void ActionBar(View v) {
		switch (v.getId()) {
		case R.id.ab_back:
			finish();
			// AnimPrev runs after finish so the closing uses the slide-back transition.
			AnimPrev();
			break;
		case R.id.ab_menu:
			MenuDialogFragment newFragment = MenuDialogFragment.newInstance();
		newFragment.setRateClickLisener(this);
		newFragment.show(getFragmentManager(), "menu");

			break;
		}
	}
	
	
	
	@Override
	public void onRateClick() {
	
		try {
			
			// If no app handles the market: scheme, startActivity throws ActivityNotFoundException
			// and the catch opens the same listing over https instead.
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "vee.HexWhale.LenDen"));
			startActivity(rateIntent);
			
		} catch (Exception e) {
			Intent rateIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + "vee.HexWhale.LenDen"));
			startActivity(rateIntent);
		}
		
	}
    
	/**
	 * Each request refreshes the access token on the fetcher before sending; the first argument is
	 * the type code that finishedParsing switches on.
	 */
	private void sendRequest() {

		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(48, getBody(48), GetData.getUrl("users/profile/"));

	}
	
	private void profileStats() {

		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(20, getBody(20), GetData.getUrl("items/user/stats/"));
	}
	
	private void profileItems() {

		mDataFromUrl.setAccessToken();

		mDataFromUrl.GetString(19, getBody(19), GetData.getUrl("items/user/"));

	}
	
	/**
	 * Returns null for an unknown type or when a put fails. Types 48 and 20 send the same body,
	 * e.g. userID 42 gives {"user_id":"42"}; type 19 also adds page and offset, so page 1, offset
	 * 10 and user 42 send "1", "10" and "42", all as strings.
	 */
	private String getBody(int tokenType) {
		String s = null;

		switch (tokenType) {
		case 48 :
			JSONObject mJsonObject = new JSONObject();
			
			try {
				mJsonObject.put("user_id", "" + userID);

				System.out.println(mJsonObject.toString());
				s = mJsonObject.toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
			
		case 20 :
			JSONObject mJsonObject2 = new JSONObject();
			try {
				mJsonObject2.put("user_id",""+userID);
				System.out.println(mJsonObject2.toString());
				s = mJsonObject2.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
			
		case 19:
			JSONObject mJsonObject3 = new JSONObject();

			try {
				
				mJsonObject3.put("page", "" + page);
				mJsonObject3.put("offset", "" + offset);
				mJsonObject3.put("user_id", ""+userID);

				s = mJsonObject3.toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

		return s;
	}
	
	
	/**
	 * A field initializer, so it exists before onCreate passes it to GetDataFromUrl; it handles
	 * events for all three request types.
	 */
	private final FetcherListener mFetcherListener = new FetcherListener() {

		@Override
		public void finishedParsing(int typ) {

			switch (typ) {
			case 48:
				// The stats request goes out before the profile is read, so the chain continues
				// even when the profile is missing.
				profileStats();
				
				profile = SettersNGetters.getProfileOther();
				if (profile != null) {

					mName.setText(profile.getResponse().getFirst_name()+" "+profile.getResponse().getLast_name());
					
					
					final String state = profile.getResponse().getState();
					if (state != null) {
						// The geocoder may go to the network, so it runs off the main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Geocoder gcd = new Geocoder(ProfileOther.this, Locale.US);
								List<Address> addresses = null;
								try {
									addresses = gcd.getFromLocationName(state, 1);
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								// Copied to a final local so the UI-thread runnable can read it;
								// at most one address is requested, and on a failed or empty
								// lookup the location text stays as it was.
								final List<Address> found = addresses;
								// Views may only be changed on the main thread, so the lookup
								// result is posted back with runOnUiThread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (found != null && found.size() != 0) {
											mLocation.setText(found.get(0).getLocality() + ", " + found.get(0).getCountryName());
										}
									}
								});
							}
						}).start();
					}else{
						// INVISIBLE keeps the location row's space in the layout, unlike GONE.
						mLocation.setVisibility(View.INVISIBLE);
					}
					
					// Both views load the same user photo URL: the background uses the fade
					// options and the profile picture uses the rounded ones.
					imageLoader.displayImage("" + GetData.getImageUrl("users/photo/" + profile.getResponse().getId()), backDP, options);
					imageLoader.displayImage("" + GetData.getImageUrl("users/photo/" + profile.getResponse().getId()), mDp, optionsDp);
					mLastUpdate.setText(getResources().getString(R.string.last_active)+" "+GeneralMethods.convertTime(profile.getResponse().getLast_login()));

				}else{
					ToastL("{ Unknown Profile }");
				}
				break;
				
			case 20:
				// As with the profile, the items request is sent first, whatever the stats result
				// turns out to be.
				profileItems();
				itemStats = SettersNGetters.getItemStats();

				System.out.println("HERE");
				if (itemStats == null) {
					ToastL("{ Unknown Error }");

				} else {

					mSFavs.setText(itemStats.getResponse().getFavorite_items_count()+"");
					mSLikes.setText(itemStats.getResponse().getLiked_items_count()+"");
				}

				break;
				
			case 19:

				// Items is the last request of the chain, so the progress dialog closes here.
				progressDialog.dismiss();
				profileItems = SettersNGetters.getProfileItems();

				if (profileItems == null) {
					grid.setVisibility(View.GONE);
					ToastL("{ Unknown Error }");

				} else {

					// An empty page hides the grid and leaves the adapter and click listener
					// untouched.
					if (profileItems.getResponse().getItems().size() == 0 ) {
						grid.setVisibility(View.GONE);
						
					}else{
					// The first non-empty result creates the adapter and keeps its list for click
					// lookups; later results either append a page or replace the adapter's data,
					// depending on nextPage.
					if (adapter == null) {
						list = profileItems.getResponse().getItems();
						adapter = new ProfileOtherAdapter(ProfileOther.this, list);
						grid.setAdapter(adapter);

					} else {
						if (nextPage) {

							adapter.addPage(profileItems);
							adapter.notifyDataSetChanged();

							nextPage = false;
						} else {
							adapter.updateAdapter(profileItems);
						}

					}
					// setOnItemClickListener replaces any earlier listener, so calling it on each
					// result does not stack handlers.
					clickListener();
					grid.setVisibility(View.VISIBLE);
					}

				}

				break;

			default:
				break;
			}

		}

	

		@Override
		public void startedParsing(int type) {

		}

		@Override
		public void errorFetching(int type, VolleyError error) {
			// A fetch error ends the chain, because each next request is sent only from
			// finishedParsing.
			progressDialog.dismiss();
			ToastL("Error");
		}

		@Override
		public void ParsingException(Exception e) {

		}

		@Override
		public void finishedFetching(int type, String response) {
			LogR("++++-+ " + response);

		}

		@Override
		public void beforeParsing(int type) {

		}

		@Override
		public void tokenError(String tokenError) {
			// A token error also closes the dialog and ends the chain; its message is shown as
			// received.
			progressDialog.dismiss();
			ToastL(tokenError);
		}

	};
	
	private void clickListener() {
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent mIntent = new Intent(getApplicationContext(), Detailed.class);
				// The id is looked up in list at the tapped position, and FROM is passed as "home"
				// to Detailed.
				mIntent.putExtra("item_id", list.get(position).getItem_id());
				mIntent.putExtra("FROM", "home");
				startActivity(mIntent);

			}
		});
	}
	

	@Override
	public void onBackPressed() {
		
		finish();
		AnimPrev();
	}

	private void AnimPrev() {
		overridePendingTransition(R.anim.android_slide_in_left, R.anim.android_slide_out_right);
	}
	
	/**
	 * Same close-and-slide-back behaviour as the back button and the bar's back view.
	 */
	public void FlipView(View v) {

		finish();
		AnimPrev();
		
	}
	
	@SuppressWarnings("unused")
	private void AnimNext() {
		overridePendingTransition(R.anim.enter, R.anim.exit);
	}
	
	protected void LogR(String msg) {
		Log.wtf(tag, msg);
	}

	
	private void ToastL(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	private void initilizeImageCache() {
		// Both option sets show signup_dp for an empty URL or a failed load, cache in memory and
		// on disc, and decode to RGB_565; they differ only in the displayer.
		cacheDir = getExternalCacheDir();
		

		L.disableLogging();
		
		// RoundedBitmapDisplayer(80) rounds the profile picture's corners with a radius of 80
		// pixels.
		optionsDp = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.signup_dp).showImageOnFail(R.drawable.signup_dp)
				.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(80)).build();
		
		// FadeInBitmapDisplayer(0) is a zero-length fade, so the background appears at once.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.signup_dp).showImageOnFail(R.drawable.signup_dp)
				.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(0)).build();

		// Each configuration uses three loader threads at normal priority, first-in-first-out task
		// order, one size per image in memory, and a disc cache under the external cache
		// directory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory().discCache(new UnlimitedDiscCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();

		ImageLoaderConfiguration configDP = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(optionsDp)
				.threadPriority(Thread.NORM_PRIORITY)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory().discCache(new UnlimitedDiscCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		
		ImageLoader.getInstance().init(configDP);
		ImageLoader.getInstance().init(config);
		// imageLoader holds the shared singleton that the profile callback uses.
		imageLoader = ImageLoader.getInstance();

	}
}
