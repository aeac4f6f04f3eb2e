/*
 * Shows a list of item cards for a profile screen, each with a photo, title, category, price or
 * gift label, and like and favorite counters, and sends like, unlike, favorite and unfavorite
 * requests when the counters are tapped. getView binds one Items entry from the shared response
 * list to a recycled row. A tap builds a fresh GetDataFromUrl whose listener holds that row's
 * Items, then a request method stores the item id in itemID and sends a JSON body built from it.
 * When the reply is parsed, the listener reads the status from SettersNGetters, updates that Items
 * object's count and flag, and redraws the list.
 */
package vee.HexWhale.LenDen.aUI.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Detailed;
import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Parsers.Profile.ChangePassword;
import vee.HexWhale.LenDen.Parsers.ProfileItems.GetProfileItems;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

public class ProfileOtherAdapter extends BaseAdapter {

	Activity sActivity;
	ViewHolder holder;
	DisplayImageOptions options;

	File cacheDir;

	ImageLoader imageLoader;
	int trade_mode;
	GetProfileItems profileItems;
	/**
	 * Rows shown by the adapter; getView, the click handlers and the request-19 reply all read or
	 * replace this one list.
	 */
	List<Items> response;
	String category_name = null;
	ChangePassword mFavoriteStatus, mLikeStatus;
	Drawable green, blue, grey;
	boolean isLiked, isFav;
	/**
	 * Item id for the next request body; every like or favorite method sets it before getBody
	 * reads it.
	 */
	String itemID;
	/**
	 * posit is the list index taken from the tapped button; favCount and likesCount are scratch
	 * copies of a row's counters.
	 */
	int posit, favCount, likesCount;
	View mView;
	/**
	 * Sender for the next request; each like or favorite tap replaces it, so delete() uses
	 * whichever listener was attached last.
	 */
	GetDataFromUrl mDataFromUrl;
	public ProfileOtherAdapter(Activity mActivity, List<Items> response) {
		this.sActivity = mActivity;
		green = sActivity.getResources().getDrawable(R.drawable.sell_res);
		grey = sActivity.getResources().getDrawable(R.drawable.gift_res);
		blue = sActivity.getResources().getDrawable(R.drawable.buy_res);
		
		
		
		// The first sender has no row because only the list request (19) is expected through it
		// before any tap.
		mDataFromUrl = new GetDataFromUrl(sActivity, rowListener(null));
		this.response = response;
		initilizeImageCache();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return response != null ? response.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated and their views looked up only once; recycled rows reuse the
		// ViewHolder kept in the tag.
		if (convertView == null) {
			LayoutInflater l = (LayoutInflater) sActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = l.inflate(R.layout.profile_other_element, parent,
					false);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView
					.findViewById(R.id.home_frnt_grid_img);
			holder.trade = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.iv_fav = (ImageView) convertView.findViewById(R.id.iv_fav);
			holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.ll2);
			holder.like = (RelativeLayout) convertView.findViewById(R.id.like);
			holder.fav = (RelativeLayout) convertView.findViewById(R.id.fav);
			holder.card = (RelativeLayout) convertView.findViewById(R.id.card);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sell = (TextView) convertView.findViewById(R.id.textView1);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.likes_count = (TextView) convertView
					.findViewById(R.id.tv_like_count);
			holder.fav_count = (TextView) convertView
					.findViewById(R.id.tv_fav_count);
			holder.category = (TextView) convertView
					.findViewById(R.id.category);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each field below is set on every call, so a recycled row never keeps the previous item's
		// icons, colors or text.
		final Items mItems = response.get(position);

		isLiked = mItems.isLike();
		isFav = mItems.isFavorite();

		// The photo URL is built from the item id, for example id 42 gives the path
		// "items/42/picture/1"; the empty-string prefix makes the argument a String.
		imageLoader.displayImage(
				""
						+ GetData.getImageUrl("items/" + mItems.getItem_id()
								+ "/picture/1"), holder.photo, options);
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
		holder.category.setText(mItems.getCategory_name());
		likesCount = mItems.getLike_count();
		favCount = mItems.getFavorite_count();

		holder.likes_count.setText("" + likesCount);
		// The position is stored on the buttons so their click handlers can find the item
		holder.fav.setContentDescription("" + position);
		holder.like.setContentDescription("" + position);
		holder.fav_count.setText("" + favCount);
		holder.name.setText(mItems.getTitle());
		trade_mode = mItems.getTrade_mode();
		// Mode 3 shows "Act Now"; any other mode shows the currency name followed by the price
		// cast to int, so 149.99 is shown as 149.
		if (trade_mode == 3) {
			holder.price.setText("Act Now");
		} else {

			holder.price.setText(mItems.getCurrency_name()
					+ ""+(int)mItems.getSelling_price());

		}
		// Modes 0, 1 and 2 share the sell label, green background and exchange icon, and 3 uses
		// the gift look; any other value leaves the label, background and icon as the recycled row
		// had them.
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

		// Opens the item's detail screen, passing its id and "home" as the source.
		holder.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(sActivity.getApplicationContext(),
						Detailed.class);
				mIntent.putExtra("item_id", mItems.getItem_id());
				mIntent.putExtra("FROM", "home");
				sActivity.startActivity(mIntent);
			}
		});

		holder.like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps the row view two levels above the tapped button.
				mView = (View) v.getParent().getParent();
				posit = Integer.parseInt(v.getContentDescription().toString());
				// The new sender's listener holds this row's Items, so the reply updates the right
				// row even if the list scrolls or another row is tapped meanwhile.
				mDataFromUrl = new GetDataFromUrl(sActivity, rowListener(response.get(posit)));
				// The current like flag from the model, not the icon, decides whether to send
				// unlike or like.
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
				mView = (View) v.getParent().getParent();
				posit = Integer.parseInt(v.getContentDescription().toString());
				mDataFromUrl = new GetDataFromUrl(sActivity, rowListener(response.get(posit)));
				// Same choice as for likes: a favorited item sends unfavorite, otherwise favorite.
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
	 * Sets up the shared ImageLoader singleton and the display options used for every row photo.
	 */
	private void initilizeImageCache() {
		cacheDir = sActivity.getExternalCacheDir();
		L.disableLogging();
		// An empty URL or a failed load shows the noimage drawable; resetting before loading
		// clears a recycled row's old picture; RGB_565 uses two bytes per pixel instead of four; a
		// fade of 0 ms shows the bitmap at once.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(0)).build();
		// Disk cache files go to the app's external cache dir without a size limit, named by
		// hashing the URL; three loader threads take tasks in FIFO order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				sActivity.getApplicationContext())
				.defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY)
				.threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}

	

	private static class ViewHolder {
		TextView name, sell, price, likes_count, fav_count, category;
		ImageView photo, trade, iv_fav, iv_like;
		RelativeLayout rl, card, like, fav;

	}

	/**
	 * Sends request 19 with a page 1, offset 10 body to "items/me/"; the reply replaces the list
	 * in finishedParsing.
	 */
	public void delete() {
		mDataFromUrl.setAccessToken();
		// The access token is set on the sender before each request in this class.
		mDataFromUrl.GetString(19, getBody(19),
				GetData.getUrl("items/me/"));
	}

	public void unfav(String itemId) {
		itemID = itemId;
		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(35, getBody(35),
				GetData.getUrl("items/unfavorite/"));
	}

	public void fav(String itemId) {
		itemID = itemId;
		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(14, getBody(14),
				GetData.getUrl("items/favorite/"));
	}

	public void unlike(String itemId) {
		itemID = itemId;
		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(34, getBody(34),
				GetData.getUrl("items/unlike/"));
	}

	public void like(String itemId) {
		itemID = itemId;
		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(33, getBody(33),
				GetData.getUrl("items/like/"));
	}

	/**
	 * Request 19 gets a page and offset body and every other id gets {"item_id": itemID}; on a
	 * JSONException the method returns null and that null is sent as the body.
	 */
	private String getBody(int type) {
		JSONObject mJsonObject = new JSONObject();
		if (type == 19) {
			try {
				mJsonObject.put("page", "1");
				mJsonObject.put("offset", "10");

				System.out.println(mJsonObject.toString());
				return mJsonObject.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				mJsonObject.put("item_id", itemID);
				return mJsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Replaces the whole list with the new page and redraws.
	 */
	public void updateAdapter(GetProfileItems items) {
		response = items.getResponse().getItems();
		notifyDataSetChanged();
	}

	/**
	 * Adds the new items to the end of the current list, or takes them as the list when none is
	 * held; the list view is not redrawn here.
	 */
	public void addPage(GetProfileItems items) {
		if (response != null)
			response.addAll(items.getResponse().getItems());
		else
			response = items.getResponse().getItems();
	}
	/**
	 * Sets the enter and exit animations for the activity change just started or finished.
	 */
	private void AnimNext() {
		sActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
	}
	/**
	 * The listener of one request: a like or favorite reply updates the row it was sent for, even
	 * when another row was tapped before it came. The list request (19) has no row.
	 */
	private FetcherListener rowListener(final Items row) {
		// Only finishedParsing acts on results; errors are printed and the other callbacks do
		// nothing.
		return new FetcherListener() {

			@Override
			public void errorFetching(int id, VolleyError volleyError) {
				volleyError.printStackTrace();
			}

			@Override
			public void tokenError(String error) {
			}

			@Override
			public void finishedFetching(int id, String response) {

			}

			@Override
			public void beforeParsing(int id) {
			}

			@Override
			public void ParsingException(Exception e) {
				e.printStackTrace();
			}

			@Override
			public void startedParsing(int id) {
			}

			@Override
			public void finishedParsing(int id) {
				// The id is the request type sent through GetString: 14 favorite, 35 unfavorite,
				// 33 like, 34 unlike, 19 list.
				switch (id) {

				case 14:
					// A null status shows "Unknown Error", a "failed" status in any letter case
					// shows the server's message, and any other status counts as success.
					mFavoriteStatus = SettersNGetters.getFavoriteStatus();
					if (mFavoriteStatus == null) {
						Toast.makeText(sActivity, "Unknown Error",
								Toast.LENGTH_SHORT).show();
					} else if (mFavoriteStatus.getStatus().equalsIgnoreCase(
							"failed")) {
						Toast.makeText(sActivity,
								mFavoriteStatus.getError_message(),
								Toast.LENGTH_SHORT).show();

					} else {
						// On success the count rises by one from the row's stored value, for
						// example 4 becomes 5, and the flag is set so the next tap sends
						// unfavorite.
						favCount = row.getFavorite_count();
						favCount++;
						row.setFavorite_count(favCount);
						row.setFavorite(true);
						notifyDataSetChanged();
					}

					break;
				case 33:
					mLikeStatus = SettersNGetters.getLikeStatus();
					if (mLikeStatus == null) {
						Toast.makeText(sActivity, "Unknown Error",
								Toast.LENGTH_SHORT).show();
					} else if (mLikeStatus.getStatus().equalsIgnoreCase(
							"failed")) {
						Toast.makeText(sActivity,
								mLikeStatus.getError_message(),
								Toast.LENGTH_SHORT).show();

					} else {
						likesCount = row.getLike_count();
						likesCount++;
						row.setLike_count(likesCount);
						row.setLike(true);
						notifyDataSetChanged();
					}
					break;
				case 19:
					// A null result or an empty item list leaves the current rows unchanged;
					// otherwise the new list replaces them.
					profileItems = SettersNGetters.getProfileItems();

					if (profileItems == null
							|| profileItems.getResponse().getItems().size() == 0) {
					} else {
						response = profileItems.getResponse().getItems();
						notifyDataSetChanged();
					}

					break;

				case 34:
					mLikeStatus = SettersNGetters.getLikeStatus();
					if (mLikeStatus == null) {
						Toast.makeText(sActivity, "Unknown Error",
								Toast.LENGTH_SHORT).show();
					} else if (mLikeStatus.getStatus().equalsIgnoreCase(
							"failed")) {
						Toast.makeText(sActivity,
								mLikeStatus.getError_message(),
								Toast.LENGTH_SHORT).show();

					} else {
						// A successful unlike lowers the row's count by one, for example 5 becomes
						// 4, and clears the flag so the next tap sends like.
						likesCount = row.getLike_count();
						likesCount--;
						row.setLike_count(likesCount);
						row.setLike(false);
						notifyDataSetChanged();
					}
					break;

				case 35:
					mFavoriteStatus = SettersNGetters.getFavoriteStatus();
					if (mFavoriteStatus == null) {
						Toast.makeText(sActivity, "Unknown Error",
								Toast.LENGTH_SHORT).show();
					} else if (mFavoriteStatus.getStatus().equalsIgnoreCase(
							"failed")) {
						Toast.makeText(sActivity,
								mFavoriteStatus.getError_message(),
								Toast.LENGTH_SHORT).show();

					} else {
						// A successful unfavorite lowers the count by one and clears the flag,
						// then redraws so the icon and number change.
						favCount = row.getFavorite_count();
						favCount--;
						row.setFavorite_count(favCount);
						row.setFavorite(false);
						notifyDataSetChanged();
					}
					break;

				}
			}

		};
	}

}
