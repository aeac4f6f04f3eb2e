/*
 * Builds ViewPager pages lazily from recorded fragment class names and argument bundles. Each add
 * call appends a page description, and getItem creates a new fragment instance by reflection from
 * it. The adapter keeps a weak reference per position, so getFragment can hand back the instance
 * the pager last built there without holding it in memory. destroyItem drops that reference once
 * the pager tears the page down.
 */
package vee.HexWhale.LenDen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PagerAdapter extends FragmentStatePagerAdapter {
    private FragmentActivity fragmentActivity;
    /**
     * Keyed by page position; each entry points to the latest fragment built for that position.
     */
    private Map<Integer, WeakReference<Fragment>> weakFragmentMap;
    private List<Holder> holderList;

    public PagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity.getSupportFragmentManager());
        weakFragmentMap = new HashMap<Integer, WeakReference<Fragment>>();
        holderList = new ArrayList<Holder>();
        this.fragmentActivity = fragmentActivity;
    }

    public void add(Class<? extends Fragment> className, Bundle params) {
        Holder holder = new Holder();
        holder.className = className.getName();
        holder.params = params;
        // Appends at the end, so pages keep the order of add calls; the same class may be added
        // more than once.
        int position = holderList.size();
        holderList.add(position, holder);
        // Makes the pager ask getCount again so it sees the new page.
        notifyDataSetChanged();
    }

    public Fragment getFragment(int position) {
        WeakReference<Fragment> weakFragment = weakFragmentMap.get(position);
        // A cleared or collected reference falls back to getItem, which builds and records a fresh
        // fragment.
        return weakFragment != null && weakFragment.get() != null
                ? weakFragment.get() : getItem(position);
    }

    @Override
    public Fragment getItem(int position) {
        Holder currentHolder = holderList.get(position);
        Fragment fragment = Fragment.instantiate(fragmentActivity,
                currentHolder.className, currentHolder.params);
        // Clears the previous reference before it is replaced, so the map holds only the newest
        // instance per position.
        WeakReference<Fragment> weakFragment = weakFragmentMap.get(position);
        if (weakFragment != null) {
            weakFragment.clear();
        }
        weakFragmentMap.put(position, new WeakReference<Fragment>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Only the reference is cleared; the map entry stays and getFragment treats it as absent.
        WeakReference<Fragment> weakFragment = weakFragmentMap.get(position);
        if (weakFragment != null) {
            weakFragment.clear();
        }
    }

    @Override
    public int getCount() {
        return holderList.size();
    }

    private class Holder {
        String className;
        Bundle params;
    }
}
