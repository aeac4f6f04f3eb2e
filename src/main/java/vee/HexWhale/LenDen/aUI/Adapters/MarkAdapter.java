/*
 * Shows a list of Users as rows with a partner photo, first name, last message and a radio button,
 * and remembers one selected row index. Tapping a row's area or its radio button stores that row's
 * position in userPosition and redraws the list, so the selection is applied on the next bind;
 * getSelectedUser hands that index to callers. The constructor creates the network helper with a
 * listener and sets up the shared image loader used for the photos. delete sends a request of type
 * 19 whose results the listener only logs on failure.
 */
package vee.HexWhale.LenDen.aUI.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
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

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.MessagesItems.Users;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

public class MarkAdapter extends BaseAdapter {
	List<Users> response;
	GetDataFromUrl mDataFromUrl;
	Activity sActivity;
	/**
	 * -1 means nothing is selected; because only one index is kept, at most one row is checked
	 * after a redraw.
	 */
	private int userPosition = -1;
	

	public MarkAdapter(Activity activity, List<Users> response) {
		sActivity = activity;
		this.response = response;
		mDataFromUrl = new GetDataFromUrl(sActivity, mFetcherListener);
		initilizeImageCache();
	}

	int favCount;
	int posit;
	float px;
	View mView;
	/**
	 * Shared field reassigned on every getView call, so it refers to the most recently bound row.
	 */
	ViewHolder holder;
	int likesCount;
	String itemID;

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return response != null ? response.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Users element; callers must index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups run
		// only for newly inflated rows.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = ((LayoutInflater) sActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.mark_element, parent, false);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.area = (RelativeLayout) convertView.findViewById(R.id.area);
			holder.rbCheck = (RadioButton) convertView
					.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
		}
		final Users mItems = response.get(position);
		holder.name.setText(mItems.getPartner_first_name());
		holder.text.setText(mItems.getLast_message());
		// The position tags let the click listeners read the clicked row's own index rather than a
		// shared field.
		holder.area.setTag(position);
		holder.rbCheck.setTag(position);
		// Set on every bind because a recycled view keeps the checked state of the row it showed
		// before.
		holder.rbCheck.setChecked(position == userPosition);
		
		// The URL is "users/photo/" plus the partner id; an empty URI or a failed load shows
		// signup_dp, drawn with rounded corners.
		imageLoader.displayImage("" + GetData.getImageUrl("users/photo/"+response.get(position).getPartner_id() ), holder.logo, options);

		holder.area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userPosition = (Integer) v.getTag();
				holder.rbCheck.setChecked(!holder.rbCheck.isChecked());
				notifyDataSetChanged();

			}
		});
		holder.rbCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userPosition = (Integer) v.getTag();
				notifyDataSetChanged();

			}
		});
		return convertView;
	}

	private static class ViewHolder {
		RelativeLayout area;
		ImageView logo;
		RadioButton rbCheck;
		TextView name, text;
	}

	ImageLoader imageLoader;
	DisplayImageOptions options;
	File cacheDir;

	private void initilizeImageCache() {
		// Images are cached without size limit in the app's external cache directory, with files
		// named by hash code.
		cacheDir = sActivity.getExternalCacheDir();
		L.disableLogging();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.signup_dp)
				.showImageOnFail(R.drawable.signup_dp)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(50)).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				sActivity.getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY)
				.threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		// Configures the global ImageLoader singleton, which is shared with any other user of
		// ImageLoader.getInstance().
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}

	public void delete() {
		mDataFromUrl.setAccessToken();
		// Type 19 is passed back to the listener callbacks to identify this request.
		mDataFromUrl.GetString(19, getBody(19), GetData.getUrl("items/me/"));
	}

	/**
	 * The type argument is not used; the body is always {"page":"1","offset":"10"}, or null if
	 * building the JSON throws.
	 */
	private String getBody(int type) {
		JSONObject mJsonObject = new JSONObject();
		String s = null;
		try {
			mJsonObject.put("page", "1");
			mJsonObject.put("offset", "10");

			System.out.println(mJsonObject.toString());
			s = mJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	public int getSelectedUser() {
		return userPosition;
	}

	/**
	 * Only the fetch and parsing error callbacks act, and they just print the stack trace;
	 * successful results are ignored.
	 */
	private final FetcherListener mFetcherListener = new FetcherListener() {

		@Override
		public void finishedFetching(int type, String response) {
		}

		@Override
		public void errorFetching(int type, VolleyError error) {
			error.printStackTrace();

		}

		@Override
		public void beforeParsing(int type) {
		}

		@Override
		public void startedParsing(int type) {
		}

		@Override
		public void ParsingException(Exception e) {
			e.printStackTrace();

		}

		@Override
		public void finishedParsing(int typ) {
		}

		@Override
		public void tokenError(String tokenError) {
		}

	};

}
