/*
 * Binds a list of item records to grid rows that show a photo, the owner's avatar, the title, the
 * price, a trade badge and like and favorite counts, and it sends like, unlike, favorite and
 * unfavorite requests when a row's buttons are tapped. getView fills a ViewHolder for each
 * recycled view and starts image loads through the ImageLoader set up in initilizeImageCache. When
 * the last row of a like, favorite or history list is bound, it asks the hosting Profile activity
 * for the next page. A tap builds a GetDataFromUrl with a listener from rowListener for that row,
 * then calls one of four request methods, which set itemID before getBody reads it. The listener
 * reads the reply status from SettersNGetters, adjusts the row's count and flag, may drop the row,
 * and refreshes the list.
 */
package vee.HexWhale.LenDen.aUI.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Parsers.Profile.ChangePassword;
import vee.HexWhale.LenDen.Parsers.ProfileItems.GetProfileItems;
import vee.HexWhale.LenDen.Profile;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.Utils.GeneralMethods;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

/**
 * Row positions index straight into response, and list changes must go through updateAdapter,
 * addPage or the request listeners so that getCount and getView stay in step.
 */
public class ProfileAdapter extends BaseAdapter {
	File cacheDir;
	Activity sActivity;
	float px;
	/**
	 * This holds the same list object the caller passed in, so rows removed after an unlike or
	 * unfavorite also leave the caller's list.
	 */
	List<Items> response;
	ImageLoader imageLoader;
	DisplayImageOptions options, optionsDp;
	ViewHolder holder;
	/**
	 * These flags mark which profile list is shown. Any of them turns on paging at the last row;
	 * likeList and favList also force the matching flag on each bound row and let a reply drop
	 * that row.
	 */
	boolean likeList, favList, historyList;
	/**
	 * These are scratch values that getView and the click and reply handlers overwrite; posit
	 * holds the index parsed from the most recently tapped button.
	 */
	int trade_mode, likesCount, favCount, posit;
	boolean isLiked, isFav;
	Drawable green, grey, blue;
	View mView;
	String category_name = null;
	/**
	 * This is set by fav, unfav, like and unlike just before getBody builds the request body from
	 * it.
	 */
	String itemID;
	ChangePassword mFavoriteStatus;
	ChangePassword mLikeStatus;
	/**
	 * A fresh instance is made on each tap, so every request carries the listener for its own row.
	 */
	GetDataFromUrl mDataFromUrl;
	
	/**
	 * All three list flags stay false here, so this form never pages, never forces like or
	 * favorite flags, and never removes rows.
	 */
	public ProfileAdapter(Activity act, List<Items> list) {
		this.sActivity = act;
		response = list;
		green = sActivity.getResources().getDrawable(R.drawable.sell_res);
		grey = sActivity.getResources().getDrawable(R.drawable.gift_res);
		initilizeImageCache();
	}

	public ProfileAdapter(Activity act, List<Items> list, boolean like, boolean fav, boolean hist) {
		this.sActivity = act;
		this.response = list;
		this.likeList = like;
		this.favList = fav;
		this.historyList = hist;
		green = sActivity.getResources().getDrawable(R.drawable.sell_res);
		grey = sActivity.getResources().getDrawable(R.drawable.gift_res);
		initilizeImageCache();
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return response != null ? response.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// This returns the index itself, not the Items record at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the child views of one inflated row, so a recycled view skips its findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		ImageView photo, icon;
		RelativeLayout rl, like, fav;
		TextView name, time, user_name, price, sell, likes_count, fav_count, category;
		ImageView trade, iv_fav, iv_like;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list has no view to recycle; otherwise the holder
		// stored in the view's tag is reused.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) sActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.nearby_element, parent, false);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.home_frnt_grid_img);
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.trade = (ImageView) convertView.findViewById(R.id.iv_icon);

			holder.iv_fav = (ImageView) convertView.findViewById(R.id.iv_fav);
			holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);

			holder.rl = (RelativeLayout) convertView.findViewById(R.id.ll2);
			holder.like = (RelativeLayout) convertView.findViewById(R.id.like);
			holder.fav = (RelativeLayout) convertView.findViewById(R.id.fav);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.textView4);
			holder.user_name = (TextView) convertView.findViewById(R.id.textView3);
			holder.sell = (TextView) convertView.findViewById(R.id.textView1);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.likes_count = (TextView) convertView.findViewById(R.id.tv_like_count);
			holder.fav_count = (TextView) convertView.findViewById(R.id.tv_fav_count);
			holder.category = (TextView) convertView.findViewById(R.id.category);
			DisplayMetrics metrics = sActivity.getResources().getDisplayMetrics();
			// This converts 7 density-independent pixels to pixels; at a density of 2.0 it gives
			// 14.
			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, metrics);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Last row reached: request the next page
		if (position + 1 == response.size() && (historyList || likeList || favList)) {
			// With 20 rows loaded, binding position 19 makes the call. It is made each time that
			// last row is bound, and the history request takes precedence over the like or
			// favorite request.
			if (historyList)
				((Profile) sActivity).nextPageHistory();
			else 
				((Profile) sActivity).nextPageLikeFav(likeList, favList);
		}
		// In the likes or favorites list every row is, by definition, liked or favorited, so the
		// flag is forced on before the icons are chosen.
		if (likeList)
			response.get(position).setLike(true);

		if (favList)
			response.get(position).setFavorite(true);

		isLiked = response.get(position).isLike();
		isFav = response.get(position).isFavorite();

		// The photo URL is built from the item id and the avatar URL from the user id. Each load
		// uses its own options, so a failed photo shows a generic placeholder and a failed avatar
		// shows the sign-up picture.
		imageLoader.displayImage(GetData.getImageUrl("items/" + response.get(position).getItem_id() + "/picture/1") + "", holder.photo, options);
		imageLoader.displayImage(GetData.getImageUrl("users/photo/" + response.get(position).getUser_id()) + "", holder.icon, optionsDp);

		if (isFav) {
			holder.iv_fav.setImageResource(R.drawable.ic_fav_selected);
			holder.fav_count.setTextColor(sActivity.getResources().getColor(R.color.menu_bg));
		} else {
			holder.iv_fav.setImageResource(R.drawable.ic_fav);
			holder.fav_count.setTextColor(sActivity.getResources().getColor(R.color.grey2));
		}
		if (isLiked) {
			holder.iv_like.setImageResource(R.drawable.ic_like_selected);
			holder.likes_count.setTextColor(sActivity.getResources().getColor(R.color.menu_bg));
		} else {
			holder.iv_like.setImageResource(R.drawable.ic_like);
			holder.likes_count.setTextColor(sActivity.getResources().getColor(R.color.grey2));
		}
		holder.category.setText(response.get(position).getCategory_name());
		holder.user_name.setText(response.get(position).getUser_first_name());

		likesCount = response.get(position).getLike_count();
		favCount = response.get(position).getFavorite_count();

		holder.likes_count.setText(likesCount + "");
		holder.fav.setContentDescription(position + "");
		holder.like.setContentDescription(position + "");
		holder.fav_count.setText(favCount + "");
		holder.name.setText(response.get(position).getTitle());

		trade_mode = response.get(position).getTrade_mode();
		// Mode 3 shows a fixed label instead of a price. Other modes join the currency name and
		// the price cut down to an int, so a price of 199.99 with currency "$" shows "$199".
		if (trade_mode == 3)
			holder.price.setText("Act Now");
		else
			holder.price.setText(response.get(position).getCurrency_name() + (int) (response.get(position).getSelling_price()));

		// Modes 0, 1 and 2 get the same sell label, background and icon, and mode 3 gets the gift
		// set. Any other value leaves whatever a recycled view last showed.
		switch (trade_mode) {

		case 0:
			holder.sell.setText(sActivity.getResources().getString(R.string.sell));
			holder.rl.setBackgroundDrawable(green);
			holder.trade.setImageResource(R.drawable.ic_exchange);
			break;
		case 1:
			holder.sell.setText(sActivity.getResources().getString(R.string.sell));
			holder.rl.setBackgroundDrawable(green);
			holder.trade.setImageResource(R.drawable.ic_exchange);
			break;
		case 2:
			holder.sell.setText(sActivity.getResources().getString(R.string.sell));
			holder.rl.setBackgroundDrawable(green);
			holder.trade.setImageResource(R.drawable.ic_exchange);
			break;
		case 3:
			holder.sell.setText(sActivity.getResources().getString(R.string.gift));
			holder.rl.setBackgroundDrawable(grey);
			holder.trade.setImageResource(R.drawable.ic_giveaway);
			break;
		}
		holder.time.setText(GeneralMethods.convertTime(response.get(position).getCreation_date()));
		holder.like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This keeps the clicked button's grandparent view, taken from the view hierarchy,
				// not from the holder.
				mView = (View) v.getParent().getParent();
				// The row index travels in the clicked view's content description (set in
				// getView), because this listener is created per bind and the holder is shared;
				// the request then gets its own listener for that row.
				posit = Integer.parseInt(v.getContentDescription().toString());
				mDataFromUrl = new GetDataFromUrl(sActivity, rowListener(response.get(posit)));
				isLiked = response.get(posit).isLike();
				if (isLiked) {		
					unlike(response.get(posit).getItem_id().toString());
				} else {
					like(response.get(posit).getItem_id().toString());
				}
			}
		});
		holder.fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same position hand-off as the like button: the request's own listener finds
				// the row once the request returns.
				mView = (View) v.getParent().getParent();
				posit = Integer.parseInt(v.getContentDescription().toString());
				mDataFromUrl = new GetDataFromUrl(sActivity, rowListener(response.get(posit)));
				isFav = response.get(posit).isFavorite();
				if (isFav) {
					unfav(response.get(posit).getItem_id().toString());
				} else {
					fav(response.get(posit).getItem_id().toString());
				}
			}
		});
		return convertView;
	}

	/**
	 * Returns a new ARGB_8888 copy of src with its corners rounded by radius round; for example, a
	 * 100x100 source with round 10 gets corners cut to 10-pixel arcs that are transparent.
	 */
	public Bitmap roundCornerImage(Bitmap src, float round) {
		int width = src.getWidth();
		int height = src.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// The canvas starts fully transparent, so pixels outside the rounded shape stay clear in
		// the result.
		canvas.drawARGB(0, 0, 0, 0);
		final int color = 0xff000000;
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);
		canvas.drawRoundRect(rectF, round, round, paint);
		// SRC_IN keeps the bitmap only where the opaque black rounded rectangle was drawn, so the
		// rectangle acts as a mask and its color never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);
		return result;
	}

	// Initilize ImageLoader
	private void initilizeImageCache() {

		/** Getting Cache Directory **/
		cacheDir = sActivity.getExternalCacheDir();
		L.disableLogging();
		// Item photos use a plain fade-in and reset the view before loading, so a recycled row
		// does not briefly show the previous item's photo.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(0)).build();
		// Avatars are drawn with rounded corners of radius 50 and are not reset before loading.
		optionsDp = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.signup_dp)
				.showImageOnFail(R.drawable.signup_dp).resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(50)).build();

		/** Configure ImageLoader **/
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(sActivity.getApplicationContext()).defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY)
				.threadPoolSize(3).denyCacheImageMultipleSizesInMemory().discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO).build();
		ImageLoaderConfiguration configDP = new ImageLoaderConfiguration.Builder(sActivity.getApplicationContext()).defaultDisplayImageOptions(optionsDp)
				.threadPriority(Thread.NORM_PRIORITY).threadPoolSize(3).denyCacheImageMultipleSizesInMemory().discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO).build();
		// Both configurations go to the same ImageLoader singleton in turn, and imageLoader is
		// that singleton.
		ImageLoader.getInstance().init(configDP);
		ImageLoader.getInstance().init(config);

		/** Init Image Loader **/
		imageLoader = ImageLoader.getInstance();

	}

	/**
	 * Each of these four methods needs mDataFromUrl to have been created first, which the click
	 * listeners do. The access token is set on the request before it is sent, and the int passed
	 * to GetString is the code the reply listener switches on.
	 */
	public void unfav(String item){
		itemID = item;
		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(35, getBody(35), GetData.getUrl("items/unfavorite/"));
	}
	public void fav(String item){
		itemID = item;
		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(14, getBody(14), GetData.getUrl("items/favorite/"));
	}
	public void unlike(String item){
		itemID = item;
		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(34, getBody(34), GetData.getUrl("items/unlike/"));
	}
	public void like(String item){
		itemID = item;
		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(33, getBody(33), GetData.getUrl("items/like/"));
	}
	/**
	 * The listener of one row's like or favorite request: its reply updates or removes that row,
	 * even when another row was tapped, or removed, before it came.
	 */
	private FetcherListener rowListener(final Items row) {
		// Each reply handler acts on the row captured here rather than on posit, which a later tap
		// may have changed.
		return new FetcherListener() {

			@Override
			public void tokenError(String error) {

			}

			@Override
			public void beforeParsing(int type) {

			}

			@Override
			public void startedParsing(int type) {

			}

			@Override
			public void ParsingException(Exception e) {
				// Parse failures and fetch errors are only printed, so the row keeps its current
				// flag and count.
				e.printStackTrace();
			}

			@Override
			public void finishedParsing(int type) {
				// Request codes match those passed to GetString: 14 favorite, 33 like, 34 unlike, 35
				// unfavorite. Each case acts on the row that its request was sent for.
				switch (type) {
					case 14:
						mFavoriteStatus = SettersNGetters.getFavoriteStatus();
						if (mFavoriteStatus == null) {
							Toast.makeText(sActivity, "Unknown Error", Toast.LENGTH_SHORT).show();
							return;
						}
						if (mFavoriteStatus.getStatus().equalsIgnoreCase("failed")) {
							Toast.makeText(sActivity, mFavoriteStatus.getError_message(), Toast.LENGTH_SHORT).show();
							return;
						}
						// The count is read back from the row itself, so two quick replies for
						// different rows each change only their own row; for example, 4 becomes 5.
						favCount=row.getFavorite_count();
						favCount++; 
						row.setFavorite_count(favCount);
						row.setFavorite(true);
						notifyDataSetChanged();
						break;
					case 33:
						mLikeStatus = SettersNGetters.getLikeStatus();
						if (mLikeStatus == null) {
							Toast.makeText(sActivity, "Unknown Error", Toast.LENGTH_SHORT).show();
							return;
						}
						if (mLikeStatus.getStatus().equalsIgnoreCase("failed")) {
							Toast.makeText(sActivity, mLikeStatus.getError_message(), Toast.LENGTH_SHORT).show();
							return;
						}
						likesCount = row.getLike_count();
						likesCount++; 
						row.setLike_count(likesCount);
						row.setLike(true);
						notifyDataSetChanged();
						break;
					case 34:
						mLikeStatus = SettersNGetters.getLikeStatus();
						if (mLikeStatus == null) {
							Toast.makeText(sActivity, "Unknown Error", Toast.LENGTH_SHORT).show();
							return;
						}
						if (mLikeStatus.getStatus().equalsIgnoreCase("failed")) {
							Toast.makeText(sActivity, mLikeStatus.getError_message(), Toast.LENGTH_SHORT).show();
							return;
						}
						likesCount = row.getLike_count();
						likesCount--; 
						row.setLike_count(likesCount);
						row.setLike(false);
						// Only the likes list drops the unliked row; elsewhere it stays with the count
						// and flag set just above.
						if (likeList)
							response.remove(row);
						notifyDataSetChanged();
						break;
					case 35:
						mFavoriteStatus = SettersNGetters.getFavoriteStatus();
						if (mFavoriteStatus == null) {
							Toast.makeText(sActivity, "Unknown Error", Toast.LENGTH_SHORT).show();
							return;
						}
						if (mFavoriteStatus.getStatus().equalsIgnoreCase("failed")) {
							Toast.makeText(sActivity, mFavoriteStatus.getError_message(), Toast.LENGTH_SHORT).show();
							return;
						}
						favCount=row.getFavorite_count();
						favCount--; 
						row.setFavorite_count(favCount);
						row.setFavorite(false);
						// Only the favorites list drops the unfavorited row; rows after it move up
						// and are renumbered on the next getView.
						if (favList)
							response.remove(row);
						notifyDataSetChanged();
						break;
				}
			}

			@Override
			public void errorFetching(int type, VolleyError error) {
			error.printStackTrace();
			}

			@Override
			public void finishedFetching(int type, String result) {

			}
		};
	}
	/**
	 * The body always has the single key item_id set to the current itemID, so the caller must set
	 * itemID first. It returns null if JSONObject rejects the value.
	 */
	private String getBody(int type) {
		 JSONObject mJsonObject = new JSONObject();
		 try {
		 mJsonObject.put("item_id", itemID);
		 
		 return mJsonObject.toString();
		 } catch (JSONException e) {
		 e.printStackTrace();
		 return null;
		 }
		 }

	public void updateAdapter(GetProfileItems resp) {

		// This replaces the whole list with the items in the parsed reply and redraws, which sets
		// the position used for paging back to the new last row.
		response = resp.getResponse().getItems();
		notifyDataSetChanged();
	}

	public void updateAdapter(List<Items> resp) {

		response = resp;
		notifyDataSetChanged();
	}

	/**
	 * A page is appended to the current list; when no list exists yet, the page's list becomes it.
	 * Unlike updateAdapter, this method does not itself call notifyDataSetChanged.
	 */
	public void addPage(GetProfileItems resp) {
		if (response != null)
			response.addAll(resp.getResponse().getItems());
		else
			response = resp.getResponse().getItems();

	}
}
