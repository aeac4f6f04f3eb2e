package vee.HexWhale.LenDen;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import vee.HexWhale.LenDen.Storage.GlobalSharedPrefs;
import vee.HexWhale.LenDen.aUI.Fragments.FavoritesFragment;
import vee.HexWhale.LenDen.aUI.Fragments.HistoryFragment;
import vee.HexWhale.LenDen.aUI.Fragments.LikesFragment;
import vee.HexWhale.LenDen.aUI.Fragments.ListingFragment;

/**
 * The user's own profile: their listing, likes, favourites and history as pages.
 */
public class Profile extends FragmentActivity {
    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        // Missing keys read as "", so with no stored names the view shows a single space.
        GlobalSharedPrefs mPrefs = new GlobalSharedPrefs(this);
        ((TextView) findViewById(R.id.name))
                .setText(mPrefs.getStringInPref("MYFNAME") + " " + mPrefs.getStringInPref("MYLNAME"));

        mPagerAdapter = new PagerAdapter(this);
        // The order fixes the page indexes: 0 listing, 1 likes, 2 favorites, 3 history.
        // profileItems and nextPage cast page 0 to ListingFragment.
        mPagerAdapter.add(ListingFragment.class, null);
        mPagerAdapter.add(LikesFragment.class, null);
        mPagerAdapter.add(FavoritesFragment.class, null);
        mPagerAdapter.add(HistoryFragment.class, null);
        final ViewPager mPager = (ViewPager) findViewById(R.id.pager);
        // With four pages, a limit of 3 keeps every page created, so switching tabs does not
        // rebuild them.
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(mPagerAdapter);
        // tabs[i] opens page i, so this order must match the order of the adds.
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        for (int i = 0; i < tabs.length; i++) {
            // A final copy is needed for the anonymous listener to capture the index.
            final int page = i;
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(page);
                }
            });
        }
    }

    /**
     * Loads the listing again from its first page.
     */
    public void profileItems() {
        ((ListingFragment) mPagerAdapter.getFragment(0)).reload();
    }

    /**
     * Asks for the listing's next page; ListingAdapter calls this at its last row.
     */
    public void nextPage() {
        ((ListingFragment) mPagerAdapter.getFragment(0)).nextPage();
    }

    /**
     * Likes and Favorites page themselves on scroll.
     */
    public void nextPageLikeFav(boolean like, boolean fav) {
    }

    /**
     * History pages itself on scroll.
     */
    public void nextPageHistory() {
    }
}
