/*
 * Shows the items returned by the items/me/like/ endpoint in a grid and loads more as the user
 * scrolls. onCreateView resets paging and sends the first request. Each reply comes back through
 * mFetcherListener, which reads the parsed result from SettersNGetters and then builds, extends or
 * replaces the adapter. The scroll listener is installed along with the first adapter; it raises
 * page and sets nextPage before asking for more, and that flag decides whether the reply is
 * appended or replaces the data. errorFetching undoes both when a request fails.
 */
package vee.HexWhale.LenDen.aUI.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Parsers.ProfileItems.GetProfileItems;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.aUI.Adapters.ProfileAdapter;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

public class LikesFragment extends Fragment {
	Activity sActivity;
	GridView mGridView;
	ProfileAdapter adapter;
	GetProfileItems profileItems;
	List<Items> list;
	GetDataFromUrl mDataFromUrl;
	/**
	 * Page number sent in the request body, starting at 1. offset acts as the page size, so page *
	 * offset is how many items have been asked for so far.
	 */
	int page = 1;
	int offset = 10;
	/**
	 * True while a following page is on its way, so its reply is appended instead of replacing the
	 * adapter's data.
	 */
	private boolean nextPage;
	/**
	 * The position that last triggered a load, so that repeated onScroll calls at the same bottom
	 * position send only one request.
	 */
	private int preLastItem = -1;
	private String tag = "UNKNOWN2";

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.grid, container, false);
		sActivity = getActivity();

		mGridView = (GridView) v.findViewById(R.id.home_grid);

		mDataFromUrl = new GetDataFromUrl(sActivity, mFetcherListener);

		// The fields outlive the view, so a recreated view starts again from page one with no
		// recorded bottom position.
		page = 1;
		preLastItem = -1;
		sendRequest();

		return v;
	}

	private void sendRequest() {
		mDataFromUrl.setAccessToken();
		// 31 is the request type. finishedParsing gets the same number back and handles the reply
		// in case 31.
		mDataFromUrl.GetString(31, getBody(31), GetData.getUrl("items/me/like/"));

	}

	/**
	 * Builds the page and offset as strings from the current fields, for example page "2" and
	 * offset "10". Returns null only if building the JSON throws.
	 */
	public String getBody(int mType) {

		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("page", page + "");
			mJsonObject.put("offset", offset + "");
			System.out.println(mJsonObject.toString());
			return mJsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}

	private final FetcherListener mFetcherListener = new FetcherListener() {

		@Override
		public void tokenError(String tokenError) {
			ToastL(tokenError);
		}

		@Override
		public void startedParsing(int type) {

		}

		@Override
		public void finishedParsing(int typ) {
			switch (typ) {
			case 1:
				LogR("DO NOTHING");
				break;
			case 2:
				LogR("LOGOUT HERE");
				break;
			case 3:
				LogR("RESEND REQUEST HERE");
				// Calls sendRequest again, which asks for the current page a second time.
				sendRequest();
				break;
			case 31:
				// liked items response
				profileItems = SettersNGetters.getProfileItems();
				if (profileItems == null) {
					mGridView.setVisibility(View.GONE);
					ToastL("{ Unknown Error }");
				} else if (profileItems.getResponse().getItems().size() == 0) {
					mGridView.setVisibility(View.GONE);
				} else if (mGridView.getAdapter() == null) {
					list = profileItems.getResponse().getItems();
					adapter = new ProfileAdapter(sActivity, list, true, false,
							false);
					mGridView.setAdapter(adapter);

					mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {

						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {

							final int lastItem = firstVisibleItem
									+ visibleItemCount;

							// lastItem equals totalItemCount only when the last row of the grid is
							// on screen.
							if (lastItem == totalItemCount) {

								// onScroll fires many times while the list rests at the bottom.
								// Comparing with preLastItem lets only the first of those calls
								// act.
								if (preLastItem != lastItem) {
									LogR("====last Item reached============");
									// More items remain while the number asked for is below the
									// total. With offset 10 and a total of 25, pages 2 and 3 are
									// requested, and then 3 * 10 = 30 stops the paging.
									if (page * offset < profileItems
											.getResponse()
											.getTotal_item_count()) {
										page = page + 1;
										nextPage = true;
										sendRequest();
									}
									// Recorded even when no request is sent, so the same bottom
									// position is not checked again.
									preLastItem = lastItem;
								}
							}
						}
					});

				} else {
					// nextPage was set by the scroll listener, so this reply holds the following
					// page and goes after the current items. Otherwise the reply replaces the
					// adapter's data.
					if (nextPage) {
						adapter.addPage(profileItems);
						adapter.notifyDataSetChanged();
						nextPage = false;
					} else {
						adapter.updateAdapter(profileItems);
					}
				}

				break;

			}

		}

		@Override
		public void ParsingException(Exception e) {

		}

		@Override
		public void finishedFetching(int type, String result) {
			LogR(result);

		}

		@Override
		public void errorFetching(int type, VolleyError e) {
			// A next page that failed is asked for again at the next arrival at the end.
			if (nextPage) {
				page = page - 1;
				nextPage = false;
				preLastItem = -1;
			}
		}

		@Override
		public void beforeParsing(int type) {

		}
	};

	protected void LogR(String msg) {
		Log.wtf(tag, msg);

	}

	private void ToastL(String text) {
		Toast.makeText(sActivity, text, Toast.LENGTH_LONG).show();

	}
}
