/*
 * Shows listed items as markers on a Google map around the device's position and lets the user
 * narrow them by distance or search text. onCreateView builds a location finder and a fetcher and
 * schedules the first items request two seconds later. Location callbacks store the position and
 * set up the map. Each request posts latitude, longitude, range and optional search text. The
 * fetcher listener reads the parsed result from SettersNGetters, and addMarker turns each item
 * into a marker. The item list, tempRack and the marker snippets are all keyed by list position,
 * so a marker leads back to its item.
 */
package vee.HexWhale.LenDen.aUI.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.edmodo.rangebar.RangeBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Detailed;
import vee.HexWhale.LenDen.Parsers.Categories.Response;
import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Parsers.MapItems.GetMapItems;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.Utils.GeneralMethods;
import vee.HexWhale.LenDen.Utils.Loading;
import vee.HexWhale.LenDen.aUI.Adapters.NotificationCounter;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;
import vee.HexWhale.LenDen.bg.Threads.LocationFinder;
import vee.HexWhale.LenDen.bg.Threads.TagGen;

/**
 * A retained fragment holds the map, the last fetched items and the markers built from them, so a
 * recreated view reuses this state.
 */
@SuppressLint("NewApi")
public class MapFragment extends Fragment {

	LocationFinder myLocation;
	Activity sActivity;
	private String tag = "UNKNOWN";
	GetDataFromUrl mDataFromUrl;
	View view;
	GoogleMap map = null;
	public static boolean googlePlayOn = true;
	List<Response> mResponse;
	GetMapItems mapItems;
	List<Items> list;
	/**
	 * Stays true until the user taps the map, a marker or an info window. While it is true,
	 * setUpMap recentres the camera on every location update.
	 */
	protected boolean noTouched = true;
	DisplayImageOptions options, optionsDp, options_pic;
	ImageLoader imageLoader;
	File cacheDir;
	Marker markerCurrentLocation;

	/**
	 * Maps a position in list to the marker built for it. updateMap reads it, and it only fills as
	 * asynchronous image callbacks create markers.
	 */
	SparseArrayCompat<Marker> tempRack = new SparseArrayCompat<Marker>();
	/**
	 * Maps a marker id to its item id so a tap on the info window can open the item's detail
	 * screen.
	 */
	HashMap<String, String> markerMap = new HashMap<String, String>();

	private ProgressDialog progressDialog;
	/**
	 * Search radius sent in each request body. The range bar overwrites it with one of four preset
	 * values.
	 */
	int filter_range;

	private RangeBar rangebar;
	NotificationCounter mNotificationCounter;
	/**
	 * Holds the two image layers of the shared marker view: the category icon and the trade-mode
	 * background.
	 */
	private static class ViewHolder {
		ImageView mapMarker;
		ImageView mapMarkerUrl;
	}

	/**
	 * One marker view is inflated once and reused for every item. It is rendered to a bitmap each
	 * time a marker is created.
	 */
	View convertView;

	public static MapFragment newInstance() {
		MapFragment frag = new MapFragment();
		return frag;
	}

	/**
	 * Moves the right thumb from code, for example to mirror a change made elsewhere. Clearing
	 * mChangedByUser first means the listener skips the dialog and the counter callback. The
	 * listener still re-sends the request. For example, setValue(2) gives x = 3 and a range of
	 * 40250.
	 */
	public void setValue(int i) {
		System.out.println("value" + i);
		try {
			mChangedByUser = false;
			rangebar.setThumbIndices(0, i);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The flag is restored in finally, so an exception from the range bar cannot leave
			// user changes silenced.
			mChangedByUser = true;
		}
	}

	/**
	 * Keeps the host activity for contexts and views used later. It also takes the activity as the
	 * counter callback when the activity implements it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.sActivity = activity;
	
		try {
			// If the activity is not a NotificationCounter, the cast throws, the exception is
			// logged and the field stays null.
			mNotificationCounter = (NotificationCounter) sActivity;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops location updates so the finder no longer calls back into a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		myLocation.stopUpdates();
		super.onDestroy();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	/**
	 * Retaining the instance keeps list, markers and map across configuration changes, while the
	 * view is rebuilt.
	 */
	public MapFragment() {

		setRetainInstance(true);
	}

	/**
	 * Creates the progress dialog, the location finder and the fetcher before anything else. It
	 * seeds latitude and longitude from the finder's last location, inflates the layout with the
	 * range bar, initialises the image loader and posts the first request.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		progressDialog = Loading.setup(sActivity);
		// A retained instance gets a new view, and finder, on each recreation; the old finder stops.
		if (myLocation != null) {
			myLocation.stopUpdates();
		}
		myLocation = new LocationFinder(sActivity, mLocListner);
		mDataFromUrl = new GetDataFromUrl(sActivity, mFetcherListener);

		// On recreation the map is looked up again from the activity's map fragment. Otherwise
		// retaining is requested again.
		if (savedInstanceState == null) {
			setRetainInstance(true);
		} else {
			map = ((NiceSupportMapFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(R.id.map))
					.getMap();
		}

		tag = TagGen.getTag(this.getClass());

		// Without a known location, latitude and longitude stay at their 0.0 defaults until
		// gotLocation supplies one.
		if (myLocation.getLocation() != null) {
			latitude = myLocation.getLocation().getLatitude();
			longitude = myLocation.getLocation().getLongitude();
		}

		// With no container there is nothing to inflate into. The finder and fetcher created above
		// still exist.
		if (container == null) {
			return null;
		}

		// A retained view may still be attached to the old parent, and it must be detached before
		// a new one takes its place.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}

		try {
			view = inflater.inflate(R.layout.map, container, false);
			// 24150 equals 8050 × 3, the value the listener gives thumb index 1, so it matches the
			// thumb set on the next line.
			this.filter_range = 24150;
			rangebar = (RangeBar) view.findViewById(R.id.rangebar1);
			rangebar.setThumbIndices(0, 1);
			rangebar.setOnRangeBarChangeListener(mBarChangeListener);
		} catch (InflateException e) {
			Log.wtf("S*****", e.getMessage());
		}

		initilizeImageCache();
		Handler handler = new Handler();
		// The first items request runs two seconds after the view is created, giving the location
		// finder time to report.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sendRequest();
			}
		}, 2000);

		return view;
	}

	/**
	 * Looks up the map frame from the activity and builds latlon from the current coordinates,
	 * which may still be 0,0. The map is only set up if Play services is available.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mapFrame = (FrameLayout) sActivity.findViewById(R.id.mapFrame);
		latlon = new LatLng(latitude, longitude);

		mDataFromUrl = new GetDataFromUrl(sActivity, mFetcherListener);
		if (isGooglePlay()) {
			setUpMapIfNeeded();
		}
	}

	/**
	 * Called for search
	 */
	public void fetchDataforSearch(String searchText, boolean dialog) {
		// The dialog is optional, so callers can refresh the results silently.
		if (dialog) {
			progressDialog.show();
		}
		// Once set, the search text is added to every later request body, including range changes,
		// because nothing in this class clears it.
		this.searchText = searchText;
		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(29, getBody(29), GetData.getUrl("items/"), false);
	}

	public void sendRequest() {
		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(29, getBody(29), GetData.getUrl("items/"), false);
	}

	/**
	 * Only task 29 has a body. Any other id returns null, and so does a JSON failure.
	 */
	private String getBody(int tokenType) {
		if (tokenType == 29) {
			JSONObject mJsonObject = new JSONObject();
			// A location from a callback takes priority. Otherwise the finder's last known
			// location is used.
			location = location == null ? myLocation.getLocation() : location;
			try {
				ToastL(location == null ? "Unknown Latitude, Longitude"
						: "Latitude" + location.getLatitude() + "\nLongitude"
								+ location.getLongitude());

				// Coordinates and range are sent as strings. A missing location sends "00" for
				// both.
				mJsonObject.put("latitude", location == null ? "00"
						: location.getLatitude()
								+ "");
				mJsonObject.put("longitude", location == null ? "00"
						: location.getLongitude() + "");
				mJsonObject.put("range", "" + filter_range);

				// The search key is left out entirely when no search text has been set.
				if (searchText != null) {
					mJsonObject.put("search", searchText);
				}

				System.out.println(mJsonObject.toString());

				return mJsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Animate for next screen
	 */
	protected void AnimNext() {
		getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
	}

	/**
	 * Shows only markers whose item category id matches, case-insensitively, and hides the rest.
	 * Items whose marker has not been created yet are skipped and keep their later default
	 * visibility.
	 */
	protected void updateMap( String category_id) {
		if (map != null) {
			for (int i = 0; i < list.size(); i++) {
				Marker tempMarker = tempRack.get(i);
				if (tempMarker != null) {
					if (category_id.equalsIgnoreCase(list.get(i)
							.getCategory_id())){ 
						tempMarker.setVisible(true);
					}else{
						tempMarker.setVisible(false);
					}
				}
			}
		}
	}

	/**
	 * Add Marker
	 */
	protected void addMarker() {

		// Rebuilds every item marker from list. The markers themselves appear asynchronously, one
		// per image-loader callback.
		if (map != null) {

			// clear removes every marker, including the current-location one, so it is added back
			// right after.
			map.clear();
			setCurrentLocation();

			progressDialog.dismiss();

			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					final int itemPos = i;
					ViewHolder holder;
					// The view and its holder are created once and reused for every item and every
					// later rebuild.
					if (convertView == null) {
						convertView = ((LayoutInflater) sActivity
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.custom_marker_layout, null);
						holder = new ViewHolder();
						holder.mapMarkerUrl = (ImageView) convertView
								.findViewById(R.id.map_marker_url);
						holder.mapMarker = (ImageView) convertView
								.findViewById(R.id.map_marker_url_background);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					// Picks the category icon by the exact category name. A name not listed leaves
					// whatever icon the shared view last showed.
					String category = list.get(itemPos).getCategory_name();
					switch (category) {
					case "Clothing & Accessories":
						holder.mapMarkerUrl
								.setImageResource(R.drawable.ic_clothing);

						break;

					case "Tools & Accessories":
						holder.mapMarkerUrl
								.setImageResource(R.drawable.ic_tools);

						break;
					case "Auto":
						holder.mapMarkerUrl
								.setImageResource(R.drawable.ic_auto);

						break;
					case "Toys":
						holder.mapMarkerUrl
								.setImageResource(R.drawable.ic_toys);

						break;
					case "Electronics & Computers":
						holder.mapMarkerUrl
								.setImageResource(R.drawable.ic_electro);
						break;
					case "Books":
						holder.mapMarkerUrl
								.setImageResource(R.drawable.ic_books);
						break;
					case "Games":
						holder.mapMarkerUrl
								.setImageResource(R.drawable.ic_games);
						break;
					case "Movies & Music":
						holder.mapMarkerUrl
								.setImageResource(R.drawable.ic_movie);
						break;
					case "Sports & Health":
						holder.mapMarkerUrl
								.setImageResource(R.drawable.ic_sports);
						break;
					case "Jewellery":
						holder.mapMarkerUrl
								.setImageResource(R.drawable.ic_jewlery);
						break;
					case "Mobiles & Tablets":
						holder.mapMarkerUrl
								.setImageResource(R.drawable.ic_mobile);
						break;
					case "Arts & Crafts":
						holder.mapMarkerUrl.setImageResource(R.drawable.ic_art);
						break;
					case "Home appliances":
						holder.mapMarkerUrl
								.setImageResource(R.drawable.ic_home);
						break;
					case "Furniture":
						holder.mapMarkerUrl
								.setImageResource(R.drawable.ic_furniture);
						break;
					}
					// A final copy is needed so the anonymous listener can reach the holder.
					final ViewHolder markerHolder = holder;
					// The marker is created in the completion or cancellation callback, not here.
					// A failed load logs and creates no marker.
					imageLoader.displayImage("", holder.mapMarker,
							options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									LogR("Loading started: "
											+ list.get(itemPos).getTitle()
											+ " ("
											+ list.get(itemPos)
													.getCategory_name() + ")");
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									LogR("Loading failed: "
											+ list.get(itemPos).getTitle()
											+ " ("
											+ list.get(itemPos)
													.getCategory_name() + ")");
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// Completion and cancellation both lead to the same marker
									// creation.
									createMarker();
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									createMarker();
								}

								private void createMarker() {

									Log.d("MyLogs", "Create Marker");
									// marker background by trade mode
									switch (list.get(itemPos).getTrade_mode()) {
									// Trade modes 0 to 2 get the sell background and 3 gets the
									// gift background. Any other value keeps the previous
									// background.
									case 0:
										markerHolder.mapMarker
												.setImageResource(R.drawable.ic_sell);
										break;
									case 1:
										markerHolder.mapMarker
												.setImageResource(R.drawable.ic_sell);
										break;
									case 2:
										markerHolder.mapMarker
												.setImageResource(R.drawable.ic_sell);
										break;
									case 3:
										markerHolder.mapMarker
												.setImageResource(R.drawable.ic_gift);
										break;
									default:
										break;
									}

									// The icon is a snapshot of the shared view as it stands at
									// this moment. The snippet stores itemPos as text so the info
									// window can find the item again.
									Marker customMarker = map
											.addMarker(new MarkerOptions()
													.position(
															new LatLng(
																	list.get(
																			itemPos)
																			.getLocation_latitude(),
																	list.get(
																			itemPos)
																			.getLocation_longitude()))
													.title(list.get(itemPos)
															.getTitle())
													.snippet(
															String
																	.valueOf(itemPos))
													.icon(BitmapDescriptorFactory
															.fromBitmap(GeneralMethods
																	.createDrawableFromView(
																			sActivity,
																			convertView))));
									// Recording both the position and the marker id links this
									// marker back to its item for filtering and for taps.
									tempRack.put(itemPos, customMarker);
									markerMap.put(
											customMarker.getId(),
											list.get(itemPos).getItem_id());
									LogR("Marker created: "
											+ list.get(itemPos).getTitle()
											+ "(" + itemPos + ") LatLng "
											+ list.get(itemPos)
													.getLocation_latitude()
											+ ","
											+ list.get(itemPos)
													.getLocation_longitude()
											+ "(tempRack:"
											+ tempRack.size() + ")");
									// The dialog is dismissed again on each marker, so it closes
									// even if it was shown after addMarker started.
									progressDialog.dismiss();
								}
							});
				}
			}
		}
	}

	/**
	 * Builds display options for marker backgrounds, item pictures and rounded user photos, with
	 * memory and disc caching into the app's files directory. It then configures the shared
	 * loader.
	 */
	private void initilizeImageCache() {
		cacheDir = sActivity.getFilesDir();
		L.disableLogging();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_art)
				.showImageOnFail(R.drawable.ic_art)
				.showImageOnLoading(R.color.grey3)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(0)).build();

		options_pic = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.camera)
				.showImageOnFail(R.drawable.camera)
				.showImageOnLoading(R.color.grey3)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(10)).build();

		// The rounded displayer is used for the user photo in the info window.
		optionsDp = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.signup_dp)
				.showImageOnFail(R.drawable.signup_dp)
				.showImageOnLoading(R.color.grey3)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(50)).build();

		ImageLoaderConfiguration config_pic = new ImageLoaderConfiguration.Builder(
				sActivity.getApplicationContext())
				.defaultDisplayImageOptions(options_pic).threadPriority(Thread.MAX_PRIORITY)
				.threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				sActivity.getApplicationContext())
				.defaultDisplayImageOptions(options).threadPriority(Thread.MAX_PRIORITY)
				.threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();

		ImageLoaderConfiguration configDP = new ImageLoaderConfiguration.Builder(
				sActivity.getApplicationContext())
				.defaultDisplayImageOptions(optionsDp).threadPriority(Thread.MAX_PRIORITY)
				.threadPoolSize(4).denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();

		ImageLoader.getInstance().init(config);
		ImageLoader.getInstance().init(configDP);
		ImageLoader.getInstance().init(config_pic);
		// The instance is the process-wide singleton, so its configuration is shared with the rest
		// of the app.
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Returns true when Play services is usable. Otherwise it shows the platform's resolution
	 * dialog with request code 10 and returns false, so the map is not set up.
	 */
	private boolean isGooglePlay() {
		// if result = ConnectionResult.SUCCESS

		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity());
		if (status == ConnectionResult.SUCCESS) {
			return true;
		} else {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
					getActivity(), 10);
			dialog.show();
			return false;
		}
	}

	private void LogR(String msg) {
		Log.wtf(tag, msg);
	}

	private void ToastL(String string) {
	}

	/**
	 * Last known coordinates. They start at 0,0 and are updated by gotLocation.
	 */
	double latitude = 0.0, longitude = 0.0;
	LatLng latlon = null;
	/**
	 * Camera zoom used when recentring on the current location.
	 */
	float zoom = 11.0f;

	/**
	 * Google Maps
	 */
	private void setUpMapIfNeeded() {
		// Fetches the map lazily from the layout's map fragment. If it is not ready yet, setup
		// waits for the next call from onResume, onViewCreated or a location update.
		if (map == null) {
			map = ((NiceSupportMapFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(R.id.map))
					.getMap();
			if (map != null) {
				setUpMap();
			}
		} else {
			setUpMap();
		}
	}


	/**
	 * Each non-null fix updates location, which getBody then prefers, as well as the coordinates
	 * and latlon, and re-runs map setup. Null fixes are ignored.
	 */
	private LocationFinder.LocListner mLocListner = new LocationFinder.LocListner() {
		@Override
		public void gotLocation(Location loc) {
			if (loc != null) {
				location = loc;
				LogR("===================== " + location.getLatitude());
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				latlon = new LatLng(latitude, longitude);
				setUpMapIfNeeded();
			}

		}
	};

	/**
	 * Runs on every setup call and re-places the current-location marker. Listeners are installed
	 * each time, and the new ones replace the previous ones.
	 */
	private void setUpMap() {
		setCurrentLocation();
		// Recentres only until the user has touched the map, so later location updates do not pull
		// the view away.
		if (noTouched) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlon, zoom));
		}
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng touchedLatLon) {
				noTouched = false;
				System.out.println("LatLon : " + touchedLatLon);
			}

		});

		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				noTouched = false;
				// The current-location marker returns null, so it gets the map's default window.
				if (marker.getTitle().equals("My Location")) {
					return null;
				}

				if (marker != null) {
					Log.d("MyLogs", "Create INFO");
					LayoutInflater layoutInflater = (LayoutInflater) sActivity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = layoutInflater.inflate(R.layout.popup, null,
							false);
					ImageView user_logo = (ImageView) view
							.findViewById(R.id.user_logo);
					ImageView pic = (ImageView) view.findViewById(R.id.pic);
					TextView user_name = (TextView) view
							.findViewById(R.id.user_name);
					TextView time = (TextView) view.findViewById(R.id.time);
					TextView price = (TextView) view.findViewById(R.id.tv_price);
					TextView name = (TextView) view.findViewById(R.id.name);
					TextView likes_count = (TextView) view
							.findViewById(R.id.tv_like_count);
					TextView fav_count = (TextView) view
							.findViewById(R.id.tv_fav_count);
					TextView category = (TextView) view
							.findViewById(R.id.category);
					TextView desc = (TextView) view.findViewById(R.id.disc);
					// the snippet holds the item's index in the list
					int pos = Integer.parseInt(marker.getSnippet());

					name.setText(marker.getTitle());
					imageLoader.displayImage(GetData.getImageUrl("items/"
							+ list.get(pos).getItem_id() + "/picture/1"),
							pic, options);

					imageLoader.displayImage(GetData.getImageUrl("users/photo/"
							+ list.get(pos).getUser_id()), user_logo, optionsDp);

					desc.setText(list.get(pos).getDescription());
					category.setText(list.get(pos).getCategory_name());
					// Trade mode 3 shows "Act Now" instead of a price. Other modes show the
					// currency name followed by the price truncated to an int, so 199.99 becomes
					// 199.
					if (list.get(pos).getTrade_mode() == 3) {
						price.setText("Act Now");
					} else {
						price.setText(list.get(pos).getCurrency_name()
								+ ((int) list.get(pos).getSelling_price()));
					}

					user_name.setText(list.get(pos).getUser_first_name());

					likes_count.setText(list.get(pos).getLike_count() + "");
					fav_count.setText(list.get(pos).getFavorite_count() + "");
					time.setText(GeneralMethods.convertTime(list.get(pos)
							.getCreation_date()));
					return view;
				}

				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});

		// Pans so the marker sits below the screen centre, leaving room above it for the tall
		// custom info window.
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				noTouched = false;
				final Marker screenMarker = marker;

				// 200 is the fallback for densities not listed below.
				int yOffset = 200;

				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
				switch (metrics.densityDpi) {
				case DisplayMetrics.DENSITY_HIGH:
					yOffset = 150;
					break;
				case DisplayMetrics.DENSITY_LOW:
					yOffset = 80;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					yOffset = 100;
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					yOffset = 200;
					break;
				case DisplayMetrics.DENSITY_XXHIGH:
					yOffset = 300;
					break;
				case DisplayMetrics.DENSITY_XXXHIGH:
					yOffset = 400;
					break;
				}

				final Projection projection = map.getProjection();
				final LatLng markerPosition = screenMarker.getPosition();
				// Converts to screen pixels and moves the target up by yOffset. For example, on an
				// xhigh screen a marker at y = 800 gives a target at y = 600, and centring there
				// leaves the marker 200 px below the centre.
				Point markerPoint = projection.toScreenLocation(markerPosition);
				Point targetPoint = new Point(markerPoint.x, markerPoint.y
						- yOffset);
				LatLng targetPosition = projection
						.fromScreenLocation(targetPoint);

				CameraUpdate zoom = CameraUpdateFactory.newLatLng(targetPosition);
				map.animateCamera(zoom);

				screenMarker.showInfoWindow();
				// Returning true consumes the click, so the map's default centring is skipped and
				// only the pan and window above happen.
				return true;

			}
		});

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				noTouched = false;
				// Markers with no entry, such as the current-location marker, open nothing.
				String itemId = markerMap.get(marker.getId());
				if (itemId != null) {
					Intent mIntent = new Intent(
							sActivity.getApplicationContext(), Detailed.class);
					mIntent.putExtra("item_id", itemId);
					mIntent.putExtra("FROM", "home");
					startActivity(mIntent);
					AnimNext();
				}
			}
		});
	}

	/**
	 * Removing the previous marker first keeps only one current-location marker tracked. It is
	 * placed at latlon, so it needs latlon to be set.
	 */
	private void setCurrentLocation() {
		if (markerCurrentLocation != null) {
			markerCurrentLocation.remove();
		}

		markerCurrentLocation = map.addMarker(new MarkerOptions()
				.position(latlon)
				.title("My Location")
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_marker_pin)));
	}

	/**
	 * Handles fetch outcomes by task id. Parsed results are read from SettersNGetters, not from
	 * the raw response string.
	 */
	private final FetcherListener mFetcherListener = new FetcherListener() {

		@Override
		public void startedParsing(int taskId) {
		}

		@Override
		public void finishedParsing(int taskId) {
			switch (taskId) {
			case 1:
				LogR("DO NOTHING");
				break;
			case 2:
				LogR("LOGOUT HERE");
				break;
			// Task 3 re-sends the items request.
			case 3:
				LogR("RESEND REQUEST HERE");
				sendRequest();
				break;

			// After categories load successfully, items are requested, but only if the map is
			// ready to show markers.
			case 9:

				if (SettersNGetters.getCategory().getStatus()
						.equalsIgnoreCase("success")) {
					mResponse = SettersNGetters.getCategory().getResponse();
					if (map != null) {
						mDataFromUrl.setAccessToken();
						mDataFromUrl.GetString(29, getBody(29),
								GetData.getUrl("items/"), false);
					}

				} else {
					ToastL("{ Error }");
				}
				break;
			// Task 29 is the items request. A successful status replaces list and rebuilds all
			// markers.
			case 29:
				progressDialog.dismiss();
				mapItems = SettersNGetters.getMapItems();

				if (mapItems == null) {
					ToastL("{ Unknown Error }");
					break;
				}

				if (mapItems.getStatus().equalsIgnoreCase("success")) {
					list = mapItems.getResponse().getItems();
					addMarker();

				} else {
					ToastL("{ Error }");
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void errorFetching(int taskId, VolleyError error) {
			progressDialog.dismiss();
			// ToastL shows nothing, so the failure is told here.
			Toast.makeText(sActivity, "{ Error }", Toast.LENGTH_SHORT).show();
		}

		// The raw response is only logged. Parsing and results come through finishedParsing.
		@Override
		public void finishedFetching(int taskId, String response) {
			LogR("+++ " + response);

		}

		@Override
		public void beforeParsing(int taskId) {
		}

		@Override
		public void ParsingException(Exception e) {
			ToastL("{ Unknown Error }");
		}

		@Override
		public void tokenError(String error) {
			progressDialog.dismiss();
			ToastL(error);
		}

	};
	private Location location;
	private String searchText;
	/**
	 * True except while setValue moves the thumb from code. It decides whether a range change
	 * shows the dialog and notifies the counter.
	 */
	private Boolean mChangedByUser = true;
	FrameLayout mapFrame;

	/**
	 * Maps the right thumb to a range: index 0 gives 8050, 1 gives 24150, 2 gives 40250 and 3
	 * gives 80500. Any higher index leaves the range unchanged. The left thumb is ignored.
	 */
	RangeBar.OnRangeBarChangeListener mBarChangeListener = new RangeBar.OnRangeBarChangeListener() {

		@Override
		public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex,
				int rightThumbIndex) {
			int x = rightThumbIndex + 1;
			switch (x) {
			case 1:
				MapFragment.this.filter_range = 8050;
				break;

			case 2:
				MapFragment.this.filter_range = 8050 * 3;
				break;

			case 3:
				MapFragment.this.filter_range = 8050 * 5;
				break;
			case 4:
				MapFragment.this.filter_range = 8050 * 10;
				break;
			}
			/*
			 * Show progress and update the counter only when changed by the user
			 */
			if (mChangedByUser) {
				// The counter receives x − 1, which is the right thumb index itself.
				progressDialog.show();
				mNotificationCounter.setValue(x - 1);
			}
			// Every index change triggers a new items request, whether the user or setValue made
			// it.
			sendRequest();

		}

	};

}
