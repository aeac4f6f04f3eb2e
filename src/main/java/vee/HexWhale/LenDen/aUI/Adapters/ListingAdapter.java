/*
 * Binds a list of Items into profile_element rows showing photo, category, like and favourite
 * counts, title, an active toggle, price and a trade-mode banner. Each row's buttons start
 * activities that carry the item_id. Reaching the last row asks the hosting Profile activity for
 * another page, which arrives through addPage or updateAdapter. Network calls go through one
 * GetDataFromUrl: mark and delete tag each request with a type number, and mFetcherListener reads
 * the parsed result for that type from SettersNGetters. The activity passed in must be a Profile,
 * since getView casts it.
 */
package vee.HexWhale.LenDen.aUI.Adapters;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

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

import vee.HexWhale.LenDen.AddItems;
import vee.HexWhale.LenDen.AlertForActivate;
import vee.HexWhale.LenDen.AlertForDeactivate;
import vee.HexWhale.LenDen.AlertForDelete;
import vee.HexWhale.LenDen.Detailed;
import vee.HexWhale.LenDen.MarkItem;
import vee.HexWhale.LenDen.MarkItemSuccess;
import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Parsers.MessagesItems.GetMessagesItems;
import vee.HexWhale.LenDen.Parsers.ProfileItems.GetProfileItems;
import vee.HexWhale.LenDen.Profile;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

public class ListingAdapter extends BaseAdapter {

	Activity sActivity;
	List<Items> response;
	/**
	 * Reassigned on every getView call; the click listeners capture mItems instead of this field,
	 * so they stay tied to their own row.
	 */
	ViewHolder holder;
	ImageLoader imageLoader;
	File cacheDir;
	DisplayImageOptions options;
	String category_name = null, itemID;
	/**
	 * page and offset go into the type 47 request body as strings.
	 */
	int page = 1, offset = 10, posit;
	View mView;
	Drawable green, grey, blue;
	/**
	 * Overwritten for each bound row, so they hold only the most recently bound row's values.
	 */
	int trade_mode, favCount, likesCount;
	GetDataFromUrl mDataFromUrl;
	GetProfileItems profileItems;
	GetMessagesItems messagesItems;

	public ListingAdapter(Activity sA, List<Items> response) {
		sActivity = sA;
		green = sActivity.getResources().getDrawable(R.drawable.sell_res);
		grey = sActivity.getResources().getDrawable(R.drawable.gift_res);
		blue = sActivity.getResources().getDrawable(R.drawable.buy_res);
		// mFetcherListener is declared further down, but field initializers run before the
		// constructor body, so it is already set when passed here.
		mDataFromUrl = new GetDataFromUrl(sActivity, mFetcherListener);

		this.response = response;
		initilizeImageCache();
	}

	@Override
	public int getCount() {
		return (response != null) ? response.size() : 0;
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
		if (convertView == null) {
			LayoutInflater mLInflater = (LayoutInflater) sActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mLInflater.inflate(R.layout.profile_element, parent, false);
			holder = new ViewHolder();

			holder.photo = (ImageView) convertView.findViewById(R.id.home_frnt_grid_img);
			holder.trade = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.iv_fav = (ImageView) convertView.findViewById(R.id.iv_fav);
			holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
			holder.iEdit = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.iDelete = (ImageView) convertView.findViewById(R.id.imageView2);

			holder.rl = (RelativeLayout) convertView.findViewById(R.id.ll2);
			holder.like = (RelativeLayout) convertView.findViewById(R.id.like);
			holder.fav = (RelativeLayout) convertView.findViewById(R.id.fav);
			holder.card = (RelativeLayout) convertView.findViewById(R.id.card);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sell = (TextView) convertView.findViewById(R.id.textView1);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);

			holder.checkBox = (ImageView) convertView.findViewById(R.id.checkBox1);
			holder.tbtn = (ToggleButton) convertView.findViewById(R.id.toggleButton1);

			holder.likes_count = (TextView) convertView.findViewById(R.id.tv_like_count);
			holder.fav_count = (TextView) convertView.findViewById(R.id.tv_fav_count);

			holder.category = (TextView) convertView.findViewById(R.id.category);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the listeners created below keep this row's item even after the view is
		// recycled for another row.
		final Items mItems = response.get(position);

		// Reaching the last row asks the activity for the next page
		if (position + 1 == response.size()) {
			((Profile) sActivity).nextPage();
		}

		// Loads asynchronously; options reset the view first, so a recycled row does not show the
		// previous photo while this one loads.
		imageLoader.displayImage("" + GetData.getImageUrl("items/" + mItems.getItem_id() + "/picture/1"), holder.photo, options);

		holder.category.setText(mItems.getCategory_name());



		likesCount = mItems.getLike_count();
		favCount = mItems.getFavorite_count();

		holder.likes_count.setText("" + likesCount);
		holder.fav.setContentDescription("" + position);
		holder.like.setContentDescription("" + position);

		holder.fav_count.setText("" + favCount);

		holder.name.setText(mItems.getTitle());
		// Drops the recycled view's old listener before setChecked; otherwise setting this row's
		// state would fire the previous row's listener and open an activate or deactivate screen
		// for the wrong item.
		holder.tbtn.setOnCheckedChangeListener(null);
		holder.tbtn.setChecked(mItems.getActive());
		trade_mode = mItems.getTrade_mode();

		// Mode 3 shows a fixed label; other modes show the currency name followed by the price
		// truncated to int, so "INR" with 499.99 reads "INR499".
		if (trade_mode == 3)
			holder.price.setText("Act Now");
		else {
			holder.price.setText(mItems.getCurrency_name() + (int) mItems.getSelling_price());
		}

		// Modes 0, 1 and 2 style the row alike; any other value leaves the banner text, background
		// and icon as the recycled view last had them.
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
		// Stores itemID before mark(), because getBody(47) and the dialog shown on its reply both
		// read that field.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                itemID = mItems.getItem_id();
                mark();
            }
        });

		// Attached only after setChecked above, so binding never triggers it; a user toggle opens
		// a confirmation screen for this item while the button already shows the new state.
		holder.tbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isChecked()) {
					Intent activateIntent = new Intent(sActivity.getApplicationContext(), AlertForActivate.class);
				
					activateIntent.putExtra("item_id", mItems.getItem_id());
                    sActivity.startActivity(activateIntent);
				} else {
					Intent deactivateIntent = new Intent(sActivity.getApplicationContext(), AlertForDeactivate.class);
					deactivateIntent.putExtra("item_id", mItems.getItem_id());
                    sActivity.startActivity(deactivateIntent);
				}
			}
		});

		holder.iEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				Intent mIntent = new Intent(sActivity.getApplicationContext(), AddItems.class);
				mIntent.putExtra("item_id", mItems.getItem_id());
				sActivity.startActivity(mIntent);
				// Runs right after startActivity so the enter and exit animations apply to that
				// transition.
				AnimNext();

			}
		});

		holder.iDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent delIntent = new Intent(sActivity.getApplicationContext(), AlertForDelete.class);
				delIntent.putExtra("item_id", mItems.getItem_id());
				sActivity.startActivity(delIntent);
			}
		});

		holder.card.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				Intent mIntent = new Intent(sActivity.getApplicationContext(), Detailed.class);
				mIntent.putExtra("item_id", mItems.getItem_id());
				mIntent.putExtra("FROM", "home");
				sActivity.startActivity(mIntent);
				AnimNext();

			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ToggleButton tbtn;
		ImageView checkBox, iv_fav, iv_like, photo, iEdit, iDelete;
		ImageView trade;
		TextView name, price, sell, likes_count, fav_count,category;
		RelativeLayout rl, like, fav, card;
	}

	// For Image Cache
	private void initilizeImageCache() {
		cacheDir = sActivity.getExternalCacheDir();

		L.disableLogging();

		// Missing or failed photos fall back to noimage; disk cache files are named by the URL's
		// hash code.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage)
				.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(0)).build();

		// create global configuration and initialize ImageLoader with this
		// config
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(sActivity.getApplicationContext())
				.defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY).threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory().discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO).build();

		// Uses the same process-wide ImageLoader instance that HomeGridAdapter also initializes
		// with its own configuration.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * The access token is set before GetString; the reply comes back to mFetcherListener as type
	 * 47.
	 */
	public void mark() {

		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(47, getBody(47), GetData.getUrl("messages/item/users/"));
	}
	/**
	 * Requests the first page of items/me/ as type 19; once parsed, finishedParsing makes that
	 * page the whole list.
	 */
	public void delete() {
		
		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(19, getBody(19), GetData.getUrl("items/me/"));		 
	}
	/**
	 * Receives every reply from mDataFromUrl; only finishedFetching, finishedParsing and
	 * ParsingException do anything.
	 */
	private final FetcherListener mFetcherListener = new FetcherListener() {

		@Override
		public void finishedFetching(int type, String string) {
			LogR("++++-+ " + string);
		}

		@Override
		public void beforeParsing(int type) {
		}

		@Override
		public void startedParsing(int type) {

		}

		@Override
		public void errorFetching(int type, VolleyError error) {

		}

		@Override
		public void ParsingException(Exception e) {
			e.printStackTrace();
		}

		@Override
		public void tokenError(String tokenError) {
		}

		@Override
		public void finishedParsing(int typ) {
			// typ is the number given to GetString, and the parsed object is read back from
			// SettersNGetters instead of being passed in.
			switch (typ) {
			
			case 19:
				profileItems = SettersNGetters.getProfileItems();
				// An empty result replaces the list too, so a deleted last item vanishes.
				if (profileItems != null) {
					response = profileItems.getResponse().getItems();
					notifyDataSetChanged();
				}
				break;
			case 47:
				messagesItems = SettersNGetters.getMessagesItems();
				// Status is compared ignoring case, so "SUCCESS" also counts; a null object or any
				// other status shows no dialog.
				if (messagesItems != null && messagesItems.getStatus().equalsIgnoreCase("success")) {

					// A count of 0 opens MarkItemSuccess directly; otherwise MarkItem opens with
					// the same itemID.
					if (messagesItems.getResponse().getTotal_message_count() == 0) {

						DialogFragment newFragment = MarkItemSuccess.newInstance(itemID, null);
						newFragment.show(sActivity.getFragmentManager(), "MarkItemSuccess");

					} else {
						DialogFragment newFragment = MarkItem.newInstance(itemID);
						newFragment.show(sActivity.getFragmentManager(), "MarkItem");
					}
				}
				break;
			}

		}
	};

	/**
	 * Builds the JSON body for a request type, with all values as strings; with page 1, offset 10
	 * and itemID "42", type 47 yields page "1", offset "10" and item_id "42". Type 19 always asks
	 * for page "1" with offset "10". Returns null if a put throws JSONException.
	 */
	private String getBody(int type) {
		JSONObject mJsonObject = new JSONObject();

		if (type == 47) {

			try {
				mJsonObject.put("page", page + "");
				mJsonObject.put("offset", offset + "");
				// String concatenation turns a null itemID into the text "null".
				mJsonObject.put("item_id", "" + itemID);
				System.out.println(mJsonObject.toString());
				return mJsonObject.toString();

			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else if (type == 19) {
			try {
				
				mJsonObject.put("page", "1");
				mJsonObject.put("offset", "10");
				System.out.println(mJsonObject.toString());
				return mJsonObject.toString();

			} catch (JSONException e) {
				e.printStackTrace();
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
	 * Logs through Log.wtf with the adapter's class name as tag.
	 */
	private void LogR(String s) {
		Log.wtf(getClass().getName(), s);
	}
	
	/**
	 * Replaces the list with the given page and redraws; the previous rows are dropped, not
	 * merged.
	 */
	public void updateAdapter(GetProfileItems items) {
	
		this.response = items.getResponse().getItems();
		notifyDataSetChanged();

	}

	/**
	 * Appends in place to the list object already held, which is the one given to the constructor
	 * or to a later updateAdapter. It does not call notifyDataSetChanged, so the caller must do
	 * that for the new rows to appear.
	 */
	public void addPage(GetProfileItems items) {
		if (response != null)
			response.addAll(items.getResponse().getItems());
		else
			response = items.getResponse().getItems();
	}
	
	private void AnimNext() {
		sActivity.overridePendingTransition(R.anim.enter,R.anim.exit);
	}


}
