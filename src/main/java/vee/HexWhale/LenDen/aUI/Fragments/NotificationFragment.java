/*
 * Shows the notifications from the notifications/me/ endpoint in a frameless, transparent dialog
 * and opens a screen for the one tapped. onCreateView builds the list, wires a GetDataFromUrl to
 * mFetcherListener and sends a type-46 request for page 1. When parsing of that type finishes, the
 * callback reads the parsed result from SettersNGetters and fills the list. The list field is
 * shared by the callback and the item click handler, which reads each entry's show_screen value to
 * pick the activity to start.
 */
package vee.HexWhale.LenDen.aUI.Fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Detailed;
import vee.HexWhale.LenDen.Home;
import vee.HexWhale.LenDen.MessagesFull;
import vee.HexWhale.LenDen.Parsers.Notification.GetNotifications;
import vee.HexWhale.LenDen.Parsers.Notification.Notifications;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.aUI.Adapters.NotificationAdapter;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

public  class NotificationFragment extends DialogFragment {

	Activity sActivity;

	/**
	 * Receives fetch and parse events for requests made through mDataFromUrl; only finishedParsing
	 * acts on the result, while the other callbacks just log or do nothing.
	 */
	private final FetcherListener mFetcherListener = new FetcherListener() {
		@Override
		public void tokenError(String tokenError) {
			Log.d("MyLogs",tokenError);
		}
		
		@Override
		public void startedParsing(int type) {
		}

		@Override
		public void finishedParsing(int type) {
			// 46 is the tag sendRequest passes to GetString, so only that request's result fills
			// the list.
			switch (type) {
			case 46:
			
				// The parsed response is not passed in; it is read back from SettersNGetters, and
				// a null result is only logged and leaves the list as it was.
				notifItems = SettersNGetters.getNotifications();
				if (notifItems == null) {
					Log.d("MyLogs","{ FPFPFPError }");
				}
				else if (notifItems.getStatus().equalsIgnoreCase("success")) {
					// Reached only when the status equals "success" ignoring case; the list is
					// kept in a field so the item click handler can index it by position.
					list= notifItems.getResponse().getNotifications();
					if (list != null) {
						adapter = new NotificationAdapter(sActivity, list);
						lv.setAdapter(adapter);
						// The progress bar is the list's empty view, so with zero notifications it
						// would keep spinning; it is hidden here instead.
						if (adapter.getCount() == 0)
							pb1.setVisibility(ProgressBar.GONE);
					}
				}
				else {
					Log.d("MyLogs","{ Error }");
				}
				break;
			default:
				break;
				}
		}

		@Override
		public void finishedFetching(int type,String response) {
			Log.d("=-=-=-=-=-= ",response);
		}

		@Override
		public void errorFetching(int type, VolleyError error) {
		}

		@Override
		public void beforeParsing(int type) {
		}

		@Override
		public void ParsingException(Exception e) {
			Log.d("MyLogs","{ Unknown Error }");
		}
	};

	GetDataFromUrl mDataFromUrl;
	GetNotifications notifItems;

	List<Notifications> list;
	ListView lv;
	ProgressBar pb1;
	NotificationAdapter adapter;

	public static NotificationFragment newInstance() {
		NotificationFragment frag = new NotificationFragment();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View v = inflater.inflate(R.layout.notification, container, false);
		// sActivity and mDataFromUrl must be set before sendRequest runs below, and lv and pb1
		// before a response can arrive, since the callback uses all of them.
		sActivity = getActivity();
		mDataFromUrl = new GetDataFromUrl(sActivity, mFetcherListener);
		RelativeLayout rr1 = (RelativeLayout) v.findViewById(R.id.rr1);
		pb1 = (ProgressBar) v.findViewById(R.id.progressBar1);
		rr1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			dismiss();
				
			}
		});
		lv = (ListView) v.findViewById(R.id.listView1);
		lv.setEmptyView(pb1);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String show_screen = list.get(position).getShow_screen();
				if (show_screen != null) {
					// An unrecognised show_screen value leaves the intent without a target, and
					// nothing is started.
					Intent intent = new Intent();
					// item_details opens Detailed for the entry's item, messages opens
					// MessagesFull with the sender as partner, and home opens Home without extras.
					if ("item_details".equals(show_screen)) {
						intent.setClass(getActivity(), Detailed.class);
						intent.putExtra("item_id", list.get(position)
								.getItem_id());
						intent.putExtra("FROM", "Home");
					} else if ("messages".equals(show_screen)) {
						intent.setClass(getActivity(), MessagesFull.class);
						intent.putExtra("item_id", list.get(position)
								.getItem_id());
						intent.putExtra("partner_id", list.get(position)
								.getFrom_user_id());
					} else if ("home".equals(show_screen)) {
						intent.setClass(getActivity(), Home.class);
					}
					if (intent.getComponent() != null) {
						startActivity(intent);
					}
				}
			}
		});

		sendRequest();
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME,
				android.R.style.Theme_Holo_Light);
	}

	private void sendRequest() {
		mDataFromUrl.setAccessToken();
		// Asks GetString for type 46 with a body of page 1 and offset 10; the result arrives
		// through mFetcherListener.
		mDataFromUrl.GetString(46, getBody(46),
				GetData.getUrl("notifications/me/"));
	}
	
	protected void AnimNext() {
		getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
	}
	private String getBody(int mType) {
		JSONObject mJsonObject = new JSONObject();
		try {
			switch (mType) {
			case 46:
					// Both values are sent as JSON strings, not numbers (page "1", offset "10");
					// any other type yields an empty object "{}".
					mJsonObject.put("page","1");
					mJsonObject.put("offset","10");
				break;
			default:
				break;
			}
			return mJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only if building the JSON throws; callers then get null as the body.
		return null;
	}
}
