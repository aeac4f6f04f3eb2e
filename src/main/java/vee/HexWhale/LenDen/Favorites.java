/*
 * Lists the user's favorite items in a grid, loading them page by page from the items/me/favorite/
 * endpoint. Each onResume resets the paging state, shows a progress dialog and asks for page 1.
 * The fetcher reports back through mFetcherListener, which reads the parsed result from
 * SettersNGetters and either shows the empty view or builds the grid. Once the grid exists, its
 * scroll listener asks for the next page when the last cell comes into view, and each later result
 * is appended to the adapter. The page and offset fields feed both the request body and the check
 * for more pages.
 */
package vee.HexWhale.LenDen;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Parsers.ProfileItems.GetProfileItems;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.Utils.Loading;
import vee.HexWhale.LenDen.Utils.RateClickLisener;
import vee.HexWhale.LenDen.aUI.Adapters.ProfileAdapter;
import vee.HexWhale.LenDen.aUI.Fragments.MenuDialogFragment;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;
import vee.HexWhale.LenDen.bg.Threads.TagGen;

public class Favorites extends Activity implements RateClickLisener {
	GridView home_grid;
	/**
	 * Latest parsed response; its total item count decides whether more pages remain.
	 */
	GetProfileItems mFavCategory;
	List<Items> list;
	ProfileAdapter adapter;
	GetDataFromUrl mDataFromUrl;
	LinearLayout mView;
	private String tag = "UNKNOWN";
	/**
	 * Page number sent with the next request; it starts at 1 and is raised before each later
	 * request.
	 */
	int page = 1;
	/**
	 * Items per page, sent as the request's offset value and multiplied by page to tell how many
	 * items have been asked for.
	 */
	int offset = 10;
	/**
	 * The last end position that asked for a page, so one arrival at the bottom asks only once.
	 */
	int preLastItem = -1;
	String cate_id = null;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = TagGen.getTag(this.getClass());
		setContentView(R.layout.favorite);

		ActionBar ab = getActionBar();
		if (ab != null) {
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
			View v = LayoutInflater.from(this).inflate(R.layout.custom_ab, null);
			((TextView) v.findViewById(R.id.customFontTextView1))
					.setText(getResources().getString(R.string.favorites));

			ab.setCustomView(v, lp);
			ab.setDisplayShowCustomEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayHomeAsUpEnabled(false);
			ab.setDisplayShowTitleEnabled(false);
			ab.setDisplayUseLogoEnabled(false);
		}

		mView = (LinearLayout) findViewById(R.id.empty);
		home_grid = (GridView) findViewById(R.id.home_grid);

		// mFetcherListener is set by a field initializer, so it already exists when handed to the
		// fetcher here.
		mDataFromUrl = new GetDataFromUrl(Favorites.this, mFetcherListener);
		progressDialog = Loading.setup(this);
	}

	private final FetcherListener mFetcherListener = new FetcherListener() {

		@Override
		public void startedParsing(int type) {
			// Not used
		}

		@Override
		public void finishedParsing(int typ) {
			// Only request type 30, the favorites page, is handled; any other type is ignored.
			switch (typ) {
			case 30:
				mFavCategory = SettersNGetters.getProfileItems();
				// A null result shows the empty view with an error toast and ends the load.
				if (mFavCategory == null) {
					mView.setVisibility(View.VISIBLE);
					home_grid.setVisibility(View.GONE);
					ToastL("{ Unknown Error }");
					progressDialog.dismiss();
					return;
				}
				// A zero total shows the empty view without a toast.
				if (mFavCategory.getResponse().getTotal_item_count() == 0) {
					mView.setVisibility(View.VISIBLE);
					home_grid.setVisibility(View.GONE);
					progressDialog.dismiss();
					return;
				} else {
					// The grid and its listeners are set up only once; later pages are added
					// to the existing adapter.
					if (adapter == null) {
						list = mFavCategory.getResponse().getItems();
						System.out.println("DONE");

						mView.setVisibility(View.GONE);
						home_grid.setVisibility(View.VISIBLE);
						adapter = new ProfileAdapter(Favorites.this, list);
						home_grid.setAdapter(adapter);
						home_grid
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent mIntent = new Intent(
												getApplicationContext(),
												Detailed.class);
										// The adapter's list, which holds every page loaded.
										mIntent.putExtra(
												"item_id",
												list
														.get(position)
														.getItem_id());
										mIntent.putExtra("FROM", "home");
										startActivity(mIntent);
										AnimNext();

									}

								});

						home_grid
								.setOnScrollListener(new AbsListView.OnScrollListener() {
									@Override
									public void onScrollStateChanged(
											AbsListView view, int scrollState) {
									}

									@Override
									public void onScroll(AbsListView view,
											int firstVisibleItem,
											int visibleItemCount,
											int totalItemCount) {
										// Index just past the last visible cell; it equals
										// totalItemCount once the last cell is on screen.
										final int lastItem = firstVisibleItem
												+ visibleItemCount;
										if (lastItem == totalItemCount) {
											if (preLastItem != lastItem) {
												LogR("====last Item reached============");
												// More pages remain while the items asked for are
												// fewer than the total. With offset 10 and 25 items,
												// page 1 gives 10 < 25, so page 2 is requested. Page
												// 2 gives 20 < 25, so page 3 follows. Page 3 gives
												// 30, which is not below 25, so paging stops.
												if (page
														* offset < mFavCategory
														.getResponse()
														.getTotal_item_count()) {
													page++;
													// The token is set again before each request, as
													// onResume also does.
													mDataFromUrl
															.setAccessToken();
													mDataFromUrl
															.GetString(
																	30,
																	getBody(30),
																	GetData.getUrl("items/me/favorite/"));
												}
												preLastItem = lastItem;
											}
										}
									}
								});
					} else {

						// A later page is added to the adapter's list.
						adapter.addPage(mFavCategory);
						adapter.notifyDataSetChanged();
					}
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void finishedFetching(int type, String response) {
			LogR(response);
		}

		@Override
		public void errorFetching(int type, VolleyError error) {
			// A later page that failed is asked for again at the next arrival at the end.
			if (adapter != null) {
				page--;
				preLastItem = -1;
			}
			// For a failed first page the adapter is still null, so page stays 1 and only the
			// dialog is closed and the toast shown.
			progressDialog.dismiss();
			ToastL("Error");
		}

		@Override
		public void beforeParsing(int type) {
			// Not used
		}

		@Override
		public void ParsingException(Exception e) {
			// Not used
		}

		@Override
		public void tokenError(String tokenError) {
			// A token error ends the load with its message shown and leaves the paging state as it
			// is.
			progressDialog.dismiss();
			ToastL(tokenError);
		}

	};

	/**
	 * Handles action bar views by id: back closes with the reverse slide, and menu opens
	 * MenuDialogFragment with this activity as its rate listener.
	 */
	public void ActionBar(View v) {
		switch (v.getId()) {
		case R.id.ab_back:
			finish();
			AnimPrev();
			break;
		case R.id.ab_menu:
			MenuDialogFragment newFragment = MenuDialogFragment.newInstance();
			newFragment.setRateClickLisener(this);
			newFragment.show(getFragmentManager(), "menu");

			break;

		default:
			break;
		}
	}

	@Override
	public void onRateClick() {
		// Opens the store app's listing; if starting that intent throws, for example when no app
		// handles market: links, the web listing opens instead.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=vee.HexWhale.LenDen")));
		} catch (Exception e) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=vee.HexWhale.LenDen")));
		}
	}

	/**
	 * Builds the JSON request body. For type 30 it holds the current page and offset as strings,
	 * for example {"page":"2","offset":"10"}. Any other type gives an empty object, and the result
	 * is null only if building throws.
	 */
	private String getBody(int mType) {
		JSONObject mJsonObject = new JSONObject();
		try {
			switch (mType) {
			case 30:
				mJsonObject.put("page", "" + page);
				mJsonObject.put("offset", "" + offset);
				break;
			}
			return mJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Clearing the adapter makes the next type 30 result build a new grid and listeners instead of
	 * appending to the old one.
	 */
	private void resetListView() {
		adapter = null;
		page = 1;
		preLastItem = -1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reset goes with the request for page 1, on the first start and on each return, so
		// the grid is rebuilt from page 1 and later pages follow it.
		resetListView();
		progressDialog.show();
		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(30, getBody(30),
				GetData.getUrl("items/me/favorite/"));
	}

	/**
	 * Closes with the same reverse slide as the back button.
	 */
	public void FlipView(View v) {
		finish();
		AnimPrev();
	}

	@Override
	public void onBackPressed() {
		finish();
		AnimPrev();
	}

	/**
	 * Called right after finish so the given slide replaces the default transition.
	 */
	private void AnimPrev() {
		overridePendingTransition(R.anim.android_slide_in_left,
				R.anim.android_slide_out_right);
	}

	private void AnimNext() {
		overridePendingTransition(R.anim.enter, R.anim.exit);
	}

	protected void LogR(String msg) {
		// Logs at the wtf level under the class tag taken from TagGen.
		Log.wtf(tag, msg);
	}

	private void ToastL(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

}
