/*
 * Fills a grid with one cell per category Response, each showing the category name and a picture.
 * getView inflates or recycles a home_grid cell, stores its views in the shared holder field and
 * then calls displayCategoryImage, which draws into that field. The fourteen names held in the
 * constants map to bundled drawables whose corners roundCornerImage rounds. Any other name is
 * fetched from the server through the process-wide ImageLoader. Both constructors run
 * initilizeImageCache first, so imageLoader and options exist before any cell is bound.
 */
package vee.HexWhale.LenDen.aUI.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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

import java.io.File;
import java.util.List;

import vee.HexWhale.LenDen.Parsers.Categories.Response;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.bg.Threads.GetData;

public class HomeGridAdapter extends BaseAdapter {

	Activity sActivity;
	List<Response> response;
	/**
	 * Points at the views of the cell being bound; getView reassigns it on every call and
	 * displayCategoryImage draws into it, so the two must run in that order for the same cell.
	 */
	ViewHolder holder;
	ImageLoader imageLoader;
	File cacheDir;
	DisplayImageOptions options;
	/**
	 * Corner radius in pixels for bundled pictures, worked out from 7dp when a cell is inflated;
	 * at density 1.5 it is 10.5, which displayCategoryImage truncates to 10.
	 */
	float px;
	String category_name = null;
	/**
	 * Matched exactly, case included, against category names from the server; "Home Appliances"
	 * with a capital A would miss HOME_APPLIANCES and be loaded from the server instead.
	 */
	private static final String ELECTRONICS_COMPUTERS = "Electronics & Computers", FURNITURE = "Furniture",
			ARTS_CRAFTS = "Arts & Crafts", AUTO = "Auto", BOOKS = "Books", CLOTHING_ACCESSORIES = "Clothing & Accessories",
			GAMES = "Games", HOME_APPLIANCES = "Home appliances", JEWELLERY = "Jewellery", MOBILES_TABLETS = "Mobiles & Tablets",
			MOVIES_MUSIC = "Movies & Music", SPORTS_HEALTH = "Sports & Health", TOOLS_ACCESSORIES = "Tools & Accessories",
			TOYS = "Toys";

	/**
	 * Leaves response null, so getCount reports 0 and the grid shows no cells.
	 */
	public HomeGridAdapter(Activity sA) {
		sActivity = sA;
		initilizeImageCache();
	}

	public HomeGridAdapter(Activity activity, List<Response> response) {
		sActivity = activity;
		this.response = response;
		initilizeImageCache();
	}

	@Override
	public int getCount() {
		return (response != null) ? response.size() : 0;
	}

	/**
	 * Hands back the row index as an Integer, not the Response at that index.
	 */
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
			convertView = mLInflater.inflate(R.layout.home_grid, parent, false);
			holder = new ViewHolder();

			holder.imView = (ImageView) convertView.findViewById(R.id.home_frnt_grid_img);
			holder.txtView = (TextView) convertView.findViewById(R.id.home_frnt_grid_txt);
			DisplayMetrics metrics = sActivity.getResources().getDisplayMetrics();
			// Every cell gets the same value, since the metrics come from the same activity each
			// time.
			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0f, metrics);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A load still pending for the category this cell showed before must not overwrite it.
		imageLoader.cancelDisplayTask(holder.imView);
		// Passes a 1-based position; displayCategoryImage subtracts 1 again, so position 0 reads
		// response.get(0) for the server fallback.
		displayCategoryImage(position + 1, response.get(position).getCategory_name());
		holder.txtView.setText(response.get(position).getCategory_name());

		return convertView;
	}

	private static class ViewHolder {
		ImageView imView;
		TextView txtView;
	}

	/**
	 * Returns a copy of the bitmap with its corners rounded by the given radius.
	 */
	public Bitmap roundCornerImage(Bitmap bitmap, float pixels) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// ARGB_8888 keeps an alpha channel so the cut-off corners can stay transparent.
		Bitmap roundCornerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(roundCornerBitmap);
		// Starts fully transparent, so only the rounded rectangle drawn next becomes opaque.
		canvas.drawARGB(0, 0, 0, 0);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);

		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		// SRC_IN keeps source pixels only where the destination is already opaque, so the bitmap
		// shows inside the rounded rectangle and the corners stay clear; the black paint matters
		// only for its alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The same source and target rect copy the picture at full size with no scaling.
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return roundCornerBitmap;
	}

	/**
	 * category_name must not be null, since a switch on a null String throws NullPointerException.
	 * A matching name decodes its drawable on every call and returns before any network work; any
	 * other name falls through to the server request.
	 */
	public void displayCategoryImage(int category_item, String category_name) {
		switch (category_name) {
		case CLOTHING_ACCESSORIES:
			holder.imView.setImageBitmap(roundCornerImage(
					BitmapFactory.decodeResource(sActivity.getResources(), R.drawable.clothing), (int) px));
			return;
		case TOOLS_ACCESSORIES:
			holder.imView.setImageBitmap(roundCornerImage(BitmapFactory.decodeResource(sActivity.getResources(), R.drawable.tools),
					(int) px));
			return;
		case AUTO:
			holder.imView.setImageBitmap(roundCornerImage(BitmapFactory.decodeResource(sActivity.getResources(), R.drawable.auto),
					(int) px));
			return;
		case TOYS:
			holder.imView.setImageBitmap(roundCornerImage(BitmapFactory.decodeResource(sActivity.getResources(), R.drawable.toys),
					(int) px));
			return;
		case ELECTRONICS_COMPUTERS:
			holder.imView.setImageBitmap(roundCornerImage(
					BitmapFactory.decodeResource(sActivity.getResources(), R.drawable.electronics), (int) px));
			return;
		case BOOKS:
			holder.imView.setImageBitmap(roundCornerImage(BitmapFactory.decodeResource(sActivity.getResources(), R.drawable.books),
					(int) px));
			return;
		case GAMES:
			holder.imView
					.setImageBitmap(roundCornerImage(BitmapFactory.decodeResource(sActivity.getResources(), R.drawable.games), (int) px));
			return;
		case MOVIES_MUSIC:
			holder.imView.setImageBitmap(roundCornerImage(BitmapFactory.decodeResource(sActivity.getResources(), R.drawable.movies),
					(int) px));
			return;
		case SPORTS_HEALTH:
			holder.imView.setImageBitmap(roundCornerImage(BitmapFactory.decodeResource(sActivity.getResources(), R.drawable.sports),
					(int) px));
			return;
		case JEWELLERY:
			holder.imView.setImageBitmap(roundCornerImage(BitmapFactory.decodeResource(sActivity.getResources(), R.drawable.jewellery),
					(int) px));
			return;
		case MOBILES_TABLETS:
			holder.imView.setImageBitmap(roundCornerImage(BitmapFactory.decodeResource(sActivity.getResources(), R.drawable.mobile),
					(int) px));
			return;
		case ARTS_CRAFTS:
			holder.imView.setImageBitmap(roundCornerImage(
					BitmapFactory.decodeResource(sActivity.getResources(), R.drawable.arts_crafts), (int) px));
			return;
		case HOME_APPLIANCES:
			holder.imView.setImageBitmap(roundCornerImage(
					BitmapFactory.decodeResource(sActivity.getResources(), R.drawable.home_appliance), (int) px));
			return;
		case FURNITURE:
			holder.imView.setImageBitmap(roundCornerImage(
					BitmapFactory.decodeResource(sActivity.getResources(), R.drawable.furniture), (int) px));
			return;
		}
		// Unknown category: load its picture from the server
		final String imageUrl = GetData.getUrl("categories/" + response.get(category_item - 1).getCategory_id() + "/picture/");

		// An empty URL or a failed load shows ic_launcher, as set in options.
		imageLoader.displayImage(imageUrl, holder.imView, options);
	}

	// For Image Cache
	private void initilizeImageCache() {
		// Returns null when external storage is not mounted.
		cacheDir = sActivity.getExternalCacheDir();

		L.disableLogging();

		// RGB_565 drops alpha and uses half the memory per pixel of ARGB_8888; EXACTLY_STRETCHED
		// scales the decoded image to the target view size.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(10))
				.displayer(new FadeInBitmapDisplayer(0)).build();

		// create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(sActivity.getApplicationContext())
				.defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY).threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory().discCache(new UnlimitedDiscCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.FIFO).writeDebugLogs().build();
		// getInstance returns one loader for the whole process, so this configuration is shared
		// with every other caller of getInstance.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

	}
}
