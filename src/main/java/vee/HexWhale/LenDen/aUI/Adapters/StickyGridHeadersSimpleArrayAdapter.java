/*
 * Feeds a sticky-header grid of conversations built from GetMessages responses. Each constructor
 * and each list-changing method runs Sort, which gathers each item's conversations into one run.
 * getHeaderId, a hash of the item title, therefore yields one header per run, and getHeaderView
 * labels that header from the row at the given position. getView fills a row with the partner's
 * first name, a preview of the last message, its converted time and the partner photo, and a tap
 * opens MessagesFull for that item and partner. Each constructor also sets up the image loader.
 */
package vee.HexWhale.LenDen.aUI.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import vee.HexWhale.LenDen.MessagesFull;
import vee.HexWhale.LenDen.Parsers.Messages.GetMessages;
import vee.HexWhale.LenDen.Parsers.Messages.Messages;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.Utils.GeneralMethods;
import vee.HexWhale.LenDen.bg.Threads.GetData;

/**
 * Message list grouped under sticky headers, one header per item title, with each item's
 * conversations together and newest first.
 */
public class StickyGridHeadersSimpleArrayAdapter extends BaseAdapter
		implements StickyGridHeadersSimpleAdapter {
	protected final static String TAG = StickyGridHeadersSimpleArrayAdapter.class
			.getSimpleName();

	/**
	 * The rows shown, in Sort order; null means the grid is empty.
	 */
	List<Messages> bulkMessages;
	
	/**
	 * The last GetMessages wrapper given to the first constructor or to updateAdapter; only those
	 * two read it.
	 */
	GetMessages sMessages;

	Activity sActivity;

	ImageLoader imageLoader;
	
	DisplayImageOptions optionsDp;
	
	File cacheDir;

	public StickyGridHeadersSimpleArrayAdapter(Activity activity,
			GetMessages messages) {
		this.sActivity = activity;
		this.sMessages = messages;
		// A null response leaves the list null, and Sort and getCount both treat that as empty.
		if (sMessages == null) {
			this.bulkMessages = null;
		} else {
			this.bulkMessages = sMessages.getResponse().getMessages();
		}
		Sort();
		initilizeImageCache();
	}

	public StickyGridHeadersSimpleArrayAdapter(Activity activity,
			List<Messages> messages) {
		this.sActivity = activity;
		this.bulkMessages = messages;
		Sort();
		initilizeImageCache();
	}

	/**
	 * Orders the conversations by their last message time, newest first, then (the sort being
	 * stable) gathers each item's rows after its newest, so that each item's rows sit together.
	 */
	public void Sort() {
		if (bulkMessages == null) {
			return;
		}
		// Timestamps are compared as text in descending order, so this matches time order only
		// while all the strings share one fixed format.
		Collections.sort(bulkMessages, new Comparator<Messages>() {
			@Override
			public int compare(Messages lhs, Messages rhs) {
				return rhs.getLast_message_date_time().compareToIgnoreCase(lhs.getLast_message_date_time());
			}
		});
		// Example: A (item 1, 10:00), B (item 2, 11:00) and C (item 1, 12:00) sort to C, B, A.
		// itemOrder then becomes [1, 2], and the second sort gives C, A, B, so item 1's header
		// comes first with its rows newest first.
		final List<String> itemOrder = new ArrayList<String>();
		for (Messages message : bulkMessages) {
			// Keeps only the first, and therefore newest, appearance of each item id, which lists
			// the items in the order of their newest conversation.
			if (!itemOrder.contains(message.getItem_id())) {
				itemOrder.add(message.getItem_id());
			}
		}
		Collections.sort(bulkMessages, new Comparator<Messages>() {
			@Override
			public int compare(Messages lhs, Messages rhs) {
				// indexOf is a linear scan, so each comparison costs up to the number of distinct
				// items; subtracting two list indices cannot overflow.
				return itemOrder.indexOf(lhs.getItem_id()) - itemOrder.indexOf(rhs.getItem_id());
			}
		});
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	public List<Messages> appendPage(GetMessages messages) {
		// Unlike addPage, a null list stays null here and the page is not kept. The returned list
		// is the adapter's own, so changing it changes the rows.
		if (bulkMessages != null) {
			bulkMessages.addAll(messages.getResponse().getMessages());
		}
		Sort();
		return bulkMessages;
	}

	public void addPage(GetMessages messages) {
		if (bulkMessages != null) {
			bulkMessages.addAll(messages.getResponse().getMessages());
		} else {
			// With no list yet, the page's list becomes the adapter's list. Neither page method
			// calls notifyDataSetChanged.
			bulkMessages = messages.getResponse().getMessages();
		}
		Sort();
	}

	@Override
	public int getCount() {
		return bulkMessages == null ? 0 : bulkMessages.size();
	}

	/**
	 * Headers are keyed by title hash, so two different titles with equal hashes would share one
	 * header, and a null title throws. Sort keeps each item's rows next to each other, so they sit
	 * under that item's header.
	 */
	@Override
	public long getHeaderId(int position) {
		String item = bulkMessages.get(position).getItem_title();
		return item.hashCode();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		// Inflate only for a fresh header; recycled headers reuse the holder stored in their tag.
		if (convertView == null) {
			holder = new HeaderViewHolder();
			LayoutInflater inflater = (LayoutInflater) sActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.header_view, null);
			holder.itemName = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.itemCategory = (TextView) convertView
					.findViewById(R.id.textView2);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// Read from the row at the given position; rows that fall under one header share the
		// title's hash.
		holder.itemName.setText(bulkMessages.get(position).getItem_title());
		holder.itemCategory.setText(bulkMessages.get(position)
				.getItem_category_name());
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Messages at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater inflater = (LayoutInflater) sActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.messages_list_item, null);

			holder.sName = (TextView) convertView
					.findViewById(R.id.msg_list_name);
			holder.sMessage = (TextView) convertView
					.findViewById(R.id.msg_list_msg);
			holder.sTime = (TextView) convertView
					.findViewById(R.id.msg_list_time);
			holder.sDP = (ImageView) convertView.findViewById(R.id.msg_list_dp);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so that the click listener below captures this row's message rather than whatever
		// the recycled view shows later.
		final Messages individualMessage = bulkMessages.get(position);
		holder.sName.setText("" + individualMessage.getPartner_first_name());
		
		// A null last message throws at the length check below. If an image message has no '|',
		// lastIndexOf gives -1 and the whole text is shown; for "*IMG*x|cat.jpg" the preview is
		// "cat.jpg".
		String message = individualMessage.getLast_message();
		
		// Image messages start with "*IMG*"; show only the text after the last '|'
		if((message.length()>5)&&(message.subSequence(0, 5).equals("*IMG*"))){
			holder.sMessage.setText(message.substring(message.lastIndexOf("|")+1));
		}else{
			holder.sMessage.setText(message);
		}

		// convertTime formats the same timestamp string that Sort orders by.
		holder.sTime.setText(GeneralMethods.convertTime(individualMessage
				.getLast_message_date_time()));

		// Partner photo from the path users/photo/<partner_id>, drawn with optionsDp.
		imageLoader.displayImage(
				""
						+ GetData.getImageUrl("users/photo/"
								+ individualMessage
										.getPartner_id()), holder.sDP, optionsDp);

		// A new listener is set on every bind, so a recycled view always opens the conversation it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(sActivity.getApplicationContext(),
						MessagesFull.class);
				// FROM is set to "message", and the other extras identify the item and the partner
				// of this conversation.
				mIntent.putExtra("FROM", "message");
				mIntent.putExtra("item_id", individualMessage.getItem_id());
				mIntent.putExtra("partner_id",
						individualMessage.getPartner_id());
				mIntent.putExtra("partner_first_name",
						individualMessage.getPartner_first_name());
				mIntent.putExtra("partner_last_name",
						individualMessage.getPartner_last_name());
				sActivity.startActivity(mIntent);
				// Android applies the transition override only when it comes right after
				// startActivity, so this call must stay after the launch.
				AnimNext();
			}
		});
		return convertView;
	}

	protected class HeaderViewHolder {
		public TextView itemName;
		public TextView itemCategory;
	}

	protected class ViewHolder {
		private TextView sName;
		private TextView sTitle;
		private TextView sMessage;
		private TextView sTime;
		private TextView sUnRead;
		private ImageView sDP;
	}

	private void initilizeImageCache() {
		// The disc cache passed to the loader configuration below lives in this folder.
		cacheDir = sActivity.getExternalCacheDir();
		
		L.disableLogging();
		optionsDp = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.signup_dp)
				.showImageOnFail(R.drawable.signup_dp)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10))
				.displayer(new FadeInBitmapDisplayer(0))
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				sActivity.getApplicationContext())
				.defaultDisplayImageOptions(optionsDp).threadPriority(Thread.NORM_PRIORITY)
				.threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		// Initialises the library-wide singleton; each display call still passes optionsDp
		// explicitly.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}

	private void AnimNext() {
		// Slides in with the enter animation and out with the exit animation for the activity
		// switch.
		sActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
	}

	/**
	 * Replaces the list and sorts it, like the constructors and addPage; a null response throws.
	 */
	public void updateAdapter(GetMessages message) {
		this.sMessages = message;
		this.bulkMessages = sMessages.getResponse().getMessages();
		Sort();
		// Redraws at once, unlike the two page methods.
		notifyDataSetChanged();
	}

}
