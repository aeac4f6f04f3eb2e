/*
 * The main screen after sign-in. A ViewPager holds three pages in a fixed order: categories at 0,
 * nearby at 1 and map at 2, with tab buttons that jump to each page. The search box sends the same
 * text to the nearby and map pages by their page index. setValue passes a range picked on one of
 * those two pages to the other. The screen also sets up a custom action bar, opens the
 * notifications, menu and add-item screens, and may ask once per start for a rating, which
 * onRateClick opens in the store.
 */
package vee.HexWhale.LenDen;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import vee.HexWhale.LenDen.Utils.RateClickLisener;
import vee.HexWhale.LenDen.Utils.Utilities;
import vee.HexWhale.LenDen.aUI.Adapters.NotificationCounter;
import vee.HexWhale.LenDen.aUI.Fragments.CategoriesFragment;
import vee.HexWhale.LenDen.aUI.Fragments.MapFragment;
import vee.HexWhale.LenDen.aUI.Fragments.MenuDialogFragment;
import vee.HexWhale.LenDen.aUI.Fragments.NearbyFragment;
import vee.HexWhale.LenDen.aUI.Fragments.NotificationFragment;

/**
 * Main screen: categories, nearby items and the map as pages, a search box for the last two, and
 * buttons for the menu, notifications and adding an item.
 */
public class Home extends FragmentActivity implements NotificationCounter, RateClickLisener {
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        // getActionBar returns null when the window has no action bar, and then the default bar
        // setup is skipped.
        ActionBar ab = getActionBar();
        if (ab != null) {
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
            View v = LayoutInflater.from(this).inflate(R.layout.custom_ab, null);
            ((TextView) v.findViewById(R.id.customFontTextView1)).setText(R.string.app_name);
            ab.setCustomView(v, lp);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayShowTitleEnabled(false);
        }

        // The order of these add calls fixes the page indexes that the tabs, the search handler
        // and setValue rely on.
        mPagerAdapter = new PagerAdapter(this);
        mPagerAdapter.add(CategoriesFragment.class, null);
        mPagerAdapter.add(NearbyFragment.class, null);
        mPagerAdapter.add(MapFragment.class, null);
        mPager = (ViewPager) findViewById(R.id.pager);
        // All three pages stay alive: the map page places its map fragment only once.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(mPagerAdapter);
        // Tab i moves the pager to page i, so this array must follow the adapter's order.
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3};
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(page);
                }
            });
        }

        ((EditText) findViewById(R.id.search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other editor actions leaves them to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // Both pages get the same trimmed text, including an empty string when the box
                // holds only spaces.
                String text = v.getText().toString().trim();
                ((NearbyFragment) mPagerAdapter.getFragment(1)).fetchDataforSearch(text, true);
                ((MapFragment) mPagerAdapter.getFragment(2)).fetchDataforSearch(text, false);
                return true;
            }
        });
        findViewById(R.id.notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationFragment.newInstance().show(getFragmentManager(), "notification");
            }
        });
        findViewById(R.id.add_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, AddItems.class));
            }
        });

        // The rating prompt appears only when Utilities.getCount returns true; "later" just closes
        // the dialog.
        if (new Utilities(this).getCount()) {
            new AlertDialog.Builder(this).setMessage(R.string.rate_ask)
                    .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onRateClick();
                        }
                    }).setNegativeButton(R.string.later, null).show();
        }
    }

    /**
     * Lets the support library place the map fragment of the layout "map"; the platform would
     * take it for one of its own fragments.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return "fragment".equals(name) ? onCreateView(name, context, attrs)
                : super.onCreateView(parent, name, context, attrs);
    }

    /**
     * A range picked on the page shown moves the bar of the other of Nearby and Map.
     */
    @Override
    public void setValue(int val) {
        // With the map page showing, the value goes to the nearby page; on any other page, the
        // categories page included, it goes to the map. For example, a range picked on page 1
        // reaches MapFragment.setValue.
        Fragment other = mPagerAdapter.getFragment(mPager.getCurrentItem() == 2 ? 1 : 2);
        if (other instanceof NearbyFragment) {
            ((NearbyFragment) other).setValue(val);
        } else {
            ((MapFragment) other).setValue(val);
        }
    }

    /**
     * Reacts to the two action-bar buttons by their id; any other id does nothing.
     */
    public void ActionBar(View v) {
        switch (v.getId()) {
            case R.id.ab_back:
                finish();
                break;
            case R.id.ab_menu:
                MenuDialogFragment newFragment = MenuDialogFragment.newInstance();
                // The menu gets this activity as its listener, so a rate choice there ends in
                // onRateClick below.
                newFragment.setRateClickLisener(this);
                newFragment.show(getFragmentManager(), "menu");
                break;
        }
    }

    @Override
    public void onRateClick() {
        // The market: link is tried first; if starting it throws, for example because no app
        // handles that scheme, the same page opens over https.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=vee.HexWhale.LenDen")));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=vee.HexWhale.LenDen")));
        }
    }
}
