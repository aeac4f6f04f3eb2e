/*
 * Feeds a ListView from a list of notifications. Each row shows the message and the age that
 * GeneralMethods.convertTime gives for the notification's date_time.
 */
package vee.HexWhale.LenDen.aUI.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vee.HexWhale.LenDen.Parsers.Notification.Notifications;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.Utils.GeneralMethods;

/**
 * One row per notification: its message and how long ago it came.
 */
public class NotificationAdapter extends BaseAdapter {
    /**
     * Used only for its layout inflater.
     */
    private final Activity sActivity;
    /**
     * Kept by reference, not copied, so the caller's later changes to the list show up in what
     * this adapter returns.
     */
    private final List<Notifications> list;

    public NotificationAdapter(Activity activity, List<Notifications> list) {
        this.sActivity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it does not follow an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both text views are set below on every call, so no
        // stale text stays.
        if (convertView == null) {
            convertView = sActivity.getLayoutInflater().inflate(R.layout.notification_element, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.msg_list_msg)).setText(list.get(position).getMessage());
        ((TextView) convertView.findViewById(R.id.msg_list_time))
                .setText(GeneralMethods.convertTime(list.get(position).getDate_time()));
        return convertView;
    }
}
