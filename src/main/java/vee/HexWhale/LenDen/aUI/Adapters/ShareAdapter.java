/*
 * Backs a list of the user's items from which one item is picked for a conversation. getView binds
 * each Items row to a recycled layout and loads its picture through the shared image loader.
 * Tapping a row or its radio button stores that row's position in userPosition, passes the item's
 * id, title and description to the hosting MessagesFull activity, and redraws so that only the
 * stored row shows as checked. updateAdapter replaces the rows and clears the pick, while addPage
 * appends a page and keeps the pick, since earlier positions don't move.
 */
package vee.HexWhale.LenDen.aUI.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.List;

import vee.HexWhale.LenDen.MessagesFull;
import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Parsers.ProfileItems.GetProfileItems;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.bg.Threads.GetData;

public class ShareAdapter extends BaseAdapter {

	int likesCount, favCount;
	int posit;
	View mView;
	String itemID;
	List<Items> response;
	Activity sActivity;
	ImageLoader imageLoader;
	ViewHolder holder;
	File cacheDir;
	DisplayImageOptions options;
	/**
	 * -1 means no row is picked; any other value is a position into response, compared in getView
	 * and returned by getSelectedUser.
	 */
	private int userPosition = -1;

	public ShareAdapter(Activity activity, List<Items> response) {
		this.sActivity = activity;
		this.response = response;

		initilizeImageCache();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing.
		return response != null ? response.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Items at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflate and look up the child views only for a fresh row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {

			LayoutInflater mInflater = (LayoutInflater) sActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.mark_element, parent,
					false);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.area = (RelativeLayout) convertView.findViewById(R.id.area);
			holder.rbCheck = (RadioButton) convertView
					.findViewById(R.id.checkBox1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Items mItems = response.get(position);
		holder.name.setText(mItems.getTitle());
		holder.text.setText(mItems.getDescription());

		// The tags carry the row's position so the listeners below know which row was tapped,
		// because a recycled view can show a different position on each bind.
		holder.area.setTag(position);
		holder.rbCheck.setTag(position);
		// Only the row whose position equals userPosition is checked, and with -1 none is; this
		// keeps a single choice across redraws.
		holder.rbCheck.setChecked(position == userPosition);

		// For item id 42 this asks GetData for the URL of the path items/42/picture/1; the empty
		// string prefix turns the result into a String.
		imageLoader.displayImage("" + GetData.getImageUrl("items/"+mItems.getItem_id()+"/picture/1"),
				holder.logo, options);

		// A row tap records the position and flips the button at once. It then hands the item to
		// the host, where the cast throws ClassCastException unless the activity is a
		// MessagesFull, and redraws so that every row rechecks itself against the new
		// userPosition.
		holder.area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userPosition = (Integer) v.getTag();

				holder.rbCheck.setChecked(!holder.rbCheck.isChecked());
				
				((MessagesFull) sActivity).getItem(mItems.getItem_id(), mItems.getTitle(), mItems.getDescription(), mItems.getItem_id());
				notifyDataSetChanged();
				Log.d(itemID, "Position - " + userPosition);
			}
		});

		// Same steps as the row tap, so tapping the radio button itself also picks the row.
		holder.rbCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				userPosition = (Integer) view.getTag();
				holder.rbCheck.setChecked(!holder.rbCheck.isChecked());
				((MessagesFull) sActivity).getItem(mItems.getItem_id(), mItems.getTitle(), mItems.getDescription(), mItems.getItem_id());
				notifyDataSetChanged();
				Log.d(itemID, "Position - " + userPosition);
			}
		});

		return convertView;
	}

	private void initilizeImageCache() {
		L.disableLogging();
		// Placeholder signup_dp for empty or failed URLs, memory caching, images stretched to the
		// view size, RGB_565 at 2 bytes per pixel instead of 4, and corners rounded with radius
		// 50.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.signup_dp)
				.showImageOnFail(R.drawable.signup_dp)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(50)).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				sActivity.getApplicationContext())
				.defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY)
				.threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		// Sets up the library-wide ImageLoader singleton; each displayImage call still passes this
		// adapter's options.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}

	public void updateAdapter(GetProfileItems profileItems) {
		// Adopts the response's list object itself, so a later addPage appends into it.
		this.response = profileItems.getResponse().getItems();
		// The rows are new, so none is picked.
		userPosition = -1;
		notifyDataSetChanged();
	}

	public void addPage(GetProfileItems profileItems) {
		// Appending keeps existing positions, and so userPosition, valid. Nothing calls
		// notifyDataSetChanged here, so the new rows appear only on the next redraw.
		if (this.response != null) {
			this.response.addAll(profileItems.getResponse().getItems());
		} else {
			this.response = profileItems.getResponse().getItems();
		}
	}

	/**
	 * Returns -1 when nothing is picked, otherwise the chosen row's position.
	 */
	public int getSelectedUser() {
		return userPosition;
	}

	private static class ViewHolder {
		ImageView logo;
		TextView name, text;
		RelativeLayout area;
		RadioButton rbCheck;
	}
}
