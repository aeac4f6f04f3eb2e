/*
 * Lists items from the items/me/ endpoint in an untitled dialog, loading them page by page, and on
 * its share button tells the hosting MessagesFull activity to send its message. profileItems()
 * hides the list, shows the progress bar and sends a type-19 request built from the page and
 * offset fields; mFetcherListener then reads the parsed result from SettersNGetters. The first
 * result creates the adapter and a scroll listener that bumps page and sets update when the last
 * row shows, so the next result is appended instead of replacing the list.
 */
package vee.HexWhale.LenDen.aUI.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.MessagesFull;
import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Parsers.ProfileItems.GetProfileItems;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.aUI.Adapters.ShareAdapter;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

public class ShareDialog extends DialogFragment implements View.OnClickListener {

	Activity sActivity;

	GetDataFromUrl mDataFromUrl;
	GetProfileItems profileItems;
	private ProgressBar pb;
	private TextView noItemsText;
	ListView lv;
	private ShareAdapter adapter;
	private List<Items> list;
	/**
	 * Set by the scroll listener before a next-page request and cleared once that page is
	 * appended; it decides between addPage and updateAdapter.
	 */
	boolean update;
	/**
	 * page is 1-based and offset is the page size sent with each request.
	 */
	int page = 1;
	int offset = 10;

	private final FetcherListener mFetcherListener = new FetcherListener() {
		@Override
		public void tokenError(String tokenError) {
			Log.d("MyLogs", tokenError);
		}

		@Override
		public void startedParsing(int type) {

		}

		@Override
		public void finishedParsing(int type) {
			switch (type) {

			case 19:
				// Hidden for every type-19 result, including a null or empty one.
				pb.setVisibility(View.GONE);
				profileItems = SettersNGetters.getProfileItems();
				if (profileItems == null) {
					lv.setVisibility(View.GONE);
					noItemsText.setVisibility(View.VISIBLE);
				} else {
					int count = profileItems.getResponse().getItems().size();
					if (count == 0) {
						lv.setVisibility(View.GONE);
						noItemsText.setVisibility(View.VISIBLE);
					} else {
						// The adapter and scroll listener are created once; later results go to
						// the existing adapter.
						if (adapter == null) {
							list = profileItems.getResponse().getItems();
							adapter = new ShareAdapter(sActivity, list);
							lv.setAdapter(adapter);
							lv.setOnScrollListener(new AbsListView.OnScrollListener() {
								// Last row index for which a load was already triggered, so
								// repeated onScroll calls at the same bottom do not send duplicate
								// requests.
								int preLastItem = -1;

								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState) {

								}

								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
									int lastItem = firstVisibleItem
											+ visibleItemCount;
									if (lastItem == totalItemCount) {
										if (preLastItem != lastItem) {
											System.out
													.println("====last Item reached============");

											// Loads more only while fewer items than the server
											// total have been requested, e.g. offset 10 and total
											// 25: page 1 gives 10 < 25, page 2 gives 20 < 25, page
											// 3 gives 30 < 25 false, so loading stops after three
											// pages.
											if ((page * offset) < profileItems
													.getResponse()
													.getTotal_item_count()) {
												page = page + 1;
												update = true;
												profileItems();
											}

											preLastItem = lastItem;
										}
									}

								}
							});
						} else {
							if (update) {
								adapter.addPage(profileItems);
								adapter.notifyDataSetChanged();
								update = false;
							} else {
								adapter.updateAdapter(profileItems);
							}
						}
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, final int position, long id) {
								
							}
						});
						lv.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void finishedFetching(int type, String response) {
			Log.d("MyLogs", response);
		}

		@Override
		public void errorFetching(int type, VolleyError error) {

		}

		@Override
		public void beforeParsing(int type) {

		}

		@Override
		public void ParsingException(Exception e) {

		}
	};

	public static ShareDialog newInstance() {
		ShareDialog frag = new ShareDialog();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Dialog dialog = getDialog();
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.share_layout, container, false);
		sActivity = getActivity();
		mDataFromUrl = new GetDataFromUrl(sActivity, mFetcherListener);
		noItemsText = (TextView) v.findViewById(R.id.empty);
		pb = (ProgressBar) v.findViewById(R.id.progressBar1);
		Button cancel = (Button) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		Button share = (Button) v.findViewById(R.id.share);
		share.setOnClickListener(this);
		lv = (ListView) v.findViewById(R.id.list);
		profileItems();
		return v;
	}

	void profileItems() {
		lv.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
		mDataFromUrl.setAccessToken();
		mDataFromUrl.GetString(19,
				getBody(19), GetData.getUrl("items/me/"));
	}

	public String getBody(int mType) {
		String result = null;
		JSONObject mJsonObject = new JSONObject();
		try {
			// page and offset are sent as strings, so the second page sends page "2" and offset
			// "10".
			mJsonObject.put("page", "" + page);
			mJsonObject.put("offset", "" + offset);

			System.out.println(mJsonObject.toString());
			return mJsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private void AnimNext() {
		getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
	}

	@Override
	public void onClick(View v) {
		// Both buttons cast the host to MessagesFull, so this dialog only works inside that
		// activity.
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			((MessagesFull)sActivity).setText();
			break;
		case R.id.share:
			// Sending happens only when the host's text is not the empty string; otherwise the tap
			// does nothing and the dialog stays open.
			if(!"".equals(((MessagesFull)sActivity).getText())){
			dismiss();
			((MessagesFull)sActivity).sendMessage();
			}
			break;
		default:
			break;
		}
		
	}
}
