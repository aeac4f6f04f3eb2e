/*
 * Binds a list of Items to rows of the nearby_element layout, showing each item's photo, owner
 * photo, title, category, age, trade label, price and like and favourite counts. Taps on the like
 * or favourite areas send a like, unlike, favourite or unfavourite request through GetDataFromUrl
 * with a listener tied to the tapped Items. When that listener gets a successful parsed status, it
 * changes the item's count and flag and redraws the list. A tap on the owner photo opens the
 * viewer's own profile or another user's. Each constructor loads the trade backgrounds and sets up
 * the shared ImageLoader before any row is bound.
 */
package vee.HexWhale.LenDen.aUI.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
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

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Parsers.ItemCategory.GetItemCategory;
import vee.HexWhale.LenDen.Parsers.Profile.ChangePassword;
import vee.HexWhale.LenDen.Parsers.ProfileItems.GetProfileItems;
import vee.HexWhale.LenDen.Profile;
import vee.HexWhale.LenDen.ProfileOther;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.Storage.GlobalSharedPrefs;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.Utils.GeneralMethods;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

public class NearbyAdapter extends BaseAdapter {

    private Activity sActivity;
    private String category_name = null;
    /**
     * Rows shown by the list; may be null, in which case the list shows nothing until
     * updateAdapter or addPage supplies items.
     */
    private List<Items> response;
    private ChangePassword mFavoriteStatus;
    private ChangePassword mLikeStatus;
    /**
     * Scratch values shared by getView and the reply listeners; they are overwritten on each bind
     * or reply and carry no per-row state between calls.
     */
    private boolean isLiked;
    private boolean isFav;
    private int likesCount;
    private int favCount;
    /**
     * Backgrounds for the trade label: green for the three sell modes, grey for the gift mode.
     */
    private Drawable green;
    private Drawable grey;
    private ImageLoader imageLoader;
    private int trade_mode;
    private File cacheDir;
    /**
     * Item photos use options and owner photos use optionsDp, which rounds the bitmap.
     */
    private DisplayImageOptions options, optionsDp;
    private String itemID;
    private View mView;
    private float px;
    /**
     * When set, every bound row is forced to liked or favourite; an unlike or unfavourite reply
     * clears the matching flag so the row can show its new state.
     */
    private boolean likeList;
    private boolean favList;
    /**
     * Position of the row clicked last; each request gets its own listener for its row.
     */
    private int posit;
    /**
     * Viewer's user id, compared with each row's owner on a photo tap; when null it is read from
     * stored prefs on the first tap and then kept.
     */
    private String myID;
    /**
     * The four request methods send through this field, which only the like and favourite tap
     * handlers assign, so a call to them must follow such a tap.
     */
    private GetDataFromUrl mDataFromUrl;
    /**
     * Holder of the row being bound in getView; replaced on every call.
     */
    private ViewHolder holder;
    private Drawable blue;

    /**
     * Leaves response null, so the list is empty until updateAdapter or addPage is called.
     */
    public NearbyAdapter(Activity sActivity) {
        super();
        this.sActivity = sActivity;
        green = sActivity.getResources().getDrawable(R.drawable.sell_res);
        grey = sActivity.getResources().getDrawable(R.drawable.gift_res);
        initilizeImageCache();
    }

    /**
     * myID lets the photo tap tell the viewer's own items from others' without reading prefs.
     */
    public NearbyAdapter(Activity sActivity, List<Items> response, String myID) {
        super();
        this.sActivity = sActivity;
        this.response = response;
        this.myID = myID;
        green = sActivity.getResources().getDrawable(R.drawable.sell_res);
        grey = sActivity.getResources().getDrawable(R.drawable.gift_res);
        initilizeImageCache();
    }

    /**
     * Used for lists that hold only liked or only favourite items, so every row starts with that
     * state set.
     */
    public NearbyAdapter(Activity sActivity, List<Items> response, boolean likeList, boolean favList) {
        super();
        this.sActivity = sActivity;
        this.response = response;
        this.likeList = likeList;
        this.favList = favList;
        green = sActivity.getResources().getDrawable(R.drawable.sell_res);
        grey = sActivity.getResources().getDrawable(R.drawable.gift_res);
        initilizeImageCache();
    }

    /**
     * Takes its rows straight from a parsed category response.
     */
    public NearbyAdapter(Activity sActivity, GetItemCategory mItemCategory) {
        super();
        this.sActivity = sActivity;
        this.response = mItemCategory.getResponse().getItems();
        green = sActivity.getResources().getDrawable(R.drawable.sell_res);
        grey = sActivity.getResources().getDrawable(R.drawable.gift_res);
        initilizeImageCache();
    }

    @Override
    public int getCount() {
        return response != null ? response.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Items at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // A recycled row keeps its holder in the tag, so view lookups run only when a row is
            // first inflated.
            view = ((LayoutInflater) sActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nearby_element, parent, false);
            holder = new ViewHolder();
            holder.photo = (ImageView) view.findViewById(R.id.home_frnt_grid_img);
            holder.icon = (ImageView) view.findViewById(R.id.imageView1);
            holder.trade = (ImageView) view.findViewById(R.id.iv_icon);
            holder.iv_fav = (ImageView) view.findViewById(R.id.iv_fav);
            holder.iv_like = (ImageView) view.findViewById(R.id.iv_like);
            holder.rl = (RelativeLayout) view.findViewById(R.id.ll2);
            holder.like = (RelativeLayout) view.findViewById(R.id.like);
            holder.fav = (RelativeLayout) view.findViewById(R.id.fav);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.time = (TextView) view.findViewById(R.id.textView4);
            holder.user_name = (TextView) view.findViewById(R.id.textView3);
            holder.sell = (TextView) view.findViewById(R.id.textView1);
            holder.price = (TextView) view.findViewById(R.id.tv_price);
            holder.likes_count = (TextView) view.findViewById(R.id.tv_like_count);
            holder.fav_count = (TextView) view.findViewById(R.id.tv_fav_count);
            holder.category = (TextView) view.findViewById(R.id.category);
            DisplayMetrics metrics = sActivity.getResources().getDisplayMetrics();
            // Converts 7 dp to pixels for this screen; at density 3.0 this gives 21f.
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, metrics);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Writes the forced state into the Items so that the click handlers below read it as
        // already liked or favourite.
        if (likeList) {
            response.get(position).setLike(true);
        }
        if (favList) {
            response.get(position).setFavorite(true);
        }

        isLiked = response.get(position).isLike();
        isFav = response.get(position).isFavorite();
        // Prefixing with "" makes a String even if the URL is null, in which case the loader gets
        // "null".
        imageLoader.displayImage("" + GetData.getImageUrl("items/" + response.get(position).getItem_id() + "/picture/1"), holder.photo, options);
        imageLoader.displayImage("" + GetData.getImageUrl("users/photo/" + response.get(position).getUser_id()), holder.icon, optionsDp);

        // Selected icon and menu colour for favourites, plain icon and grey otherwise; both
        // branches set views because recycled rows keep the last state.
        if (isFav) {
            holder.iv_fav.setImageResource(R.drawable.ic_fav_selected);
            holder.fav_count.setTextColor(sActivity.getResources().getColor(R.color.menu_bg));
        } else {
            holder.iv_fav.setImageResource(R.drawable.ic_fav);
            holder.fav_count.setTextColor(sActivity.getResources().getColor(R.color.grey2));
        }

        if (isLiked) {
            holder.iv_like.setImageResource(R.drawable.ic_like_selected);
            holder.likes_count.setTextColor(sActivity.getResources().getColor(R.color.menu_bg));
        } else {
            holder.iv_like.setImageResource(R.drawable.ic_like);
            holder.likes_count.setTextColor(sActivity.getResources().getColor(R.color.grey2));
        }

        holder.category.setText(response.get(position).getCategory_name());
        holder.user_name.setText(response.get(position).getUser_first_name());
        // Counts come from the item and are changed by the reply listener after a successful like
        // or favourite.
        likesCount = response.get(position).getLike_count();
        favCount = response.get(position).getFavorite_count();

        holder.likes_count.setText("" + likesCount);
        // The position is stored as text in each tappable view so that the click handlers can find
        // their row; row 4 stores "4" and the handler parses it back to 4.
        holder.fav.setContentDescription("" + position);
        holder.like.setContentDescription("" + position);
        holder.icon.setContentDescription("" + position);
        holder.fav_count.setText("" + favCount);
        holder.name.setText(response.get(position).getTitle());

        trade_mode = response.get(position).getTrade_mode();
        // Mode 3 shows "Act Now" instead of a price; other modes join currency name and price
        // truncated to int, so "Rs" and 249.99 give "Rs249".
        if (trade_mode == 3) {
            holder.price.setText("Act Now");
        } else {
            holder.price.setText(response.get(position).getCurrency_name() + (int) response.get(position).getSelling_price());
        }

        // Modes 0, 1 and 2 get the same sell label, green background and exchange icon; mode 3
        // gets the gift look, and any other value leaves the recycled row's previous label.
        switch (trade_mode) {
            case 0:
                holder.sell.setText(sActivity.getResources().getString(R.string.sell));
                holder.rl.setBackgroundDrawable(green);
                holder.trade.setImageResource(R.drawable.ic_exchange);
                break;

            case 1:
                holder.sell.setText(sActivity.getResources().getString(R.string.sell));
                holder.rl.setBackgroundDrawable(green);
                holder.trade.setImageResource(R.drawable.ic_exchange);
                break;
            case 2:
                holder.sell.setText(sActivity.getResources().getString(R.string.sell));
                holder.rl.setBackgroundDrawable(green);
                holder.trade.setImageResource(R.drawable.ic_exchange);
                break;
            case 3:
                holder.sell.setText(sActivity.getResources().getString(R.string.gift));
                holder.rl.setBackgroundDrawable(grey);
                holder.trade.setImageResource(R.drawable.ic_giveaway);
                break;
        }


        holder.time.setText(GeneralMethods.convertTime(response.get(position).getCreation_date()));

        // Listeners are set again on every bind because a recycled row may now show a different
        // position.
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView = (View) v.getParent().getParent();
                posit = Integer.parseInt(v.getContentDescription().toString());
                // A fresh request object is built per tap, and its listener holds the tapped
                // Items, so the reply updates that item even if other rows are tapped before it
                // comes.
                mDataFromUrl = new GetDataFromUrl(sActivity, rowListener(response.get(posit)));
                // The choice is made from the item's stored state, not the icon: a liked item is
                // unliked and any other is liked.
                isLiked = response.get(posit).isLike();
                if (isLiked) {
                    unlike(response.get(posit).getItem_id().toString());
                } else {
                    like(response.get(posit).getItem_id().toString());
                }
            }
        });

        holder.fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView = (View) v.getParent().getParent();
                posit = Integer.parseInt(v.getContentDescription().toString());
                mDataFromUrl = new GetDataFromUrl(sActivity, rowListener(response.get(posit)));
                // Same as the like handler: a favourite item is unfavourited and any other is
                // favourited.
                isFav = response.get(posit).isFavorite();
                if (isFav) {
                    unfav(response.get(posit).getItem_id().toString());
                } else {
                    fav(response.get(posit).getItem_id().toString());
                }
            }
        });

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView = (View) v.getParent().getParent();
                posit = Integer.parseInt(v.getContentDescription().toString());
                String id = response.get(posit).getUser_id();
                Intent i = new Intent();
                // The user's own photo opens their own profile; any other opens the other-user
                // profile. Both receive the id as "userID". Without an id from the constructor,
                // the signed-in user's stored id is used.
                if (myID == null) {
                    myID = new GlobalSharedPrefs(sActivity).getStringInPref("MYUSERID");
                }
                // The row owner's id is compared with the viewer's id to pick the profile screen.
                if (id.equals(myID)) {
                    i.setClass(sActivity, Profile.class);
                } else {
                    i.setClass(sActivity, ProfileOther.class);
                }
                i.putExtra("userID", response.get(posit).getUser_id());
                sActivity.startActivity(i);
                // Called right after startActivity so that the enter and exit animations apply to
                // this transition.
                AnimNext();
            }
        });


        return view;
    }

    /**
     * Builds two display option sets and image loader configurations that share a disc cache in
     * the app's external cache dir. Files there are named by hash code, and bitmaps use RGB_565,
     * which uses half the memory per pixel of ARGB_8888. A missing or failed item photo shows
     * noimage and a missing owner photo shows signup_dp.
     */
    private void initilizeImageCache() {
        cacheDir = sActivity.getExternalCacheDir();
        L.disableLogging();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.noimage)
                .showImageOnFail(R.drawable.noimage).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(0)).build();
        optionsDp = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.signup_dp)
                .showImageOnFail(R.drawable.signup_dp).resetViewBeforeLoading(false)
                .cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(50)).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(sActivity.getApplicationContext())
                .defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY)
                .threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO).build();
        ImageLoaderConfiguration configDP = new ImageLoaderConfiguration.Builder(sActivity.getApplicationContext())
                .defaultDisplayImageOptions(optionsDp).threadPriority(Thread.NORM_PRIORITY)
                .threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO).build();
        ImageLoader.getInstance().init(configDP);
        ImageLoader.getInstance().init(config);
        // The loader is a process-wide singleton, so every adapter instance shares its caches and
        // thread pool.
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Each request sets itemID, which getBody reads, and refreshes the access token before
     * sending. It is sent with a fetch type that the reply listener switches on: 35 for
     * unfavourite, 14 for favourite, 34 for unlike and 33 for like.
     */
    public void unfav(String id) {
        itemID = id;
        mDataFromUrl.setAccessToken();
        mDataFromUrl.GetString(35, getBody(35), GetData.getUrl("items/unfavorite/"));
    }

    public void fav(String id) {
        itemID = id;
        mDataFromUrl.setAccessToken();
        mDataFromUrl.GetString(14, getBody(14), GetData.getUrl("items/favorite/"));
    }

    public void unlike(String id) {
        itemID = id;
        mDataFromUrl.setAccessToken();
        mDataFromUrl.GetString(34, getBody(34), GetData.getUrl("items/unlike/"));
    }

    public void like(String id) {
        itemID = id;
        mDataFromUrl.setAccessToken();
        mDataFromUrl.GetString(33, getBody(33), GetData.getUrl("items/like/"));
    }

    /**
     * Body is a JSON object with only the item_id from itemID, for example {"item_id":"42"}; the
     * fetch type does not change it, and a JSONException yields null.
     */
    private String getBody(int fetchType) {
        String body = null;
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("item_id", itemID);
            body = mJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    private void AnimNext() {
        sActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Replaces the whole list and redraws; the new list may be null, which shows an empty list.
     */
    public void updateAdapter(List<Items> mDataResponse) {
        this.response = mDataResponse;
        notifyDataSetChanged();
    }

    /**
     * The listener of one row's like or favourite request: its reply updates that row, even when
     * another row was tapped before it came.
     */
    private FetcherListener rowListener(final Items row) {
        // Each returned listener holds one row's Items; only the parsing and error callbacks have
        // any effect.
        return new FetcherListener() {

            @Override
            public void beforeParsing(int fetchType) {

            }

            @Override
            public void ParsingException(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void startedParsing(int fetchType) {
            }

            @Override
            public void tokenError(String error) {

            }

            @Override
            public void finishedParsing(int fetchType) {
                // Each case reads the parsed status from SettersNGetters. A null status shows
                // "Unknown Error" and a "failed" status shows the server's message, both leaving
                // the row unchanged; otherwise the count and flag change and the list redraws.
                switch (fetchType) {
                    case 33: // like
                        mLikeStatus = SettersNGetters.getLikeStatus();
                        if (mLikeStatus == null) {
                            Toast.makeText(sActivity, "Unknown Error",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (mLikeStatus.getStatus().equalsIgnoreCase("failed")) {
                            Toast.makeText(sActivity, mLikeStatus.getError_message(),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A like count of 7 becomes 8 and the item is marked liked.
                        likesCount = row.getLike_count();
                        likesCount++;
                        row.setLike_count(likesCount);
                        row.setLike(true);
                        notifyDataSetChanged();
                        break;
                    case 34: // unlike
                        mLikeStatus = SettersNGetters.getLikeStatus();
                        if (mLikeStatus == null) {
                            Toast.makeText(sActivity, "Unknown Error",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (mLikeStatus.getStatus().equalsIgnoreCase("failed")) {
                            Toast.makeText(sActivity, mLikeStatus.getError_message(),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A like count of 8 becomes 7; likeList is cleared so getView stops
                        // forcing the item back to liked.
                        likesCount = row.getLike_count();
                        likesCount--;
                        row.setLike_count(likesCount);
                        row.setLike(false);
                        likeList = false;
                        notifyDataSetChanged();
                        break;
                    case 14: // favorite
                        mFavoriteStatus = SettersNGetters.getFavoriteStatus();
                        if (mFavoriteStatus == null) {
                            Toast.makeText(sActivity, "Unknown Error",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (mFavoriteStatus.getStatus().equalsIgnoreCase("failed")) {
                            Toast.makeText(sActivity,
                                    mFavoriteStatus.getError_message(),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A favourite count of 3 becomes 4 and the item is marked favourite.
                        favCount = row.getFavorite_count();
                        favCount++;
                        row.setFavorite_count(favCount);
                        row.setFavorite(true);
                        notifyDataSetChanged();
                        break;
                    case 35: // unfavorite
                        mFavoriteStatus = SettersNGetters.getFavoriteStatus();
                        if (mFavoriteStatus == null) {
                            Toast.makeText(sActivity, "Unknown Error",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (mFavoriteStatus.getStatus().equalsIgnoreCase("failed")) {
                            Toast.makeText(sActivity,
                                    mFavoriteStatus.getError_message(),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        favCount = row.getFavorite_count();
                        favCount--;
                        row.setFavorite_count(favCount);
                        row.setFavorite(false);
                        // Cleared so getView stops forcing rows back to favourite after this
                        // change.
                        favList = false;
                        notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void finishedFetching(int fetchType, String response) {
            }

            @Override
            public void errorFetching(int fetchType, VolleyError error) {
                // A network error is only logged; the row keeps its old state and counts.
                error.printStackTrace();
            }
        };
    }

    /**
     * Caches the row's child views; it is kept as the row's tag and reused when Android recycles
     * the row.
     */
    private static class ViewHolder {
        ImageView photo;
        ImageView icon;
        ImageView trade;
        ImageView iv_like;
        ImageView iv_fav;
        RelativeLayout rl;
        RelativeLayout like;
        RelativeLayout fav;
        TextView name;
        TextView time;
        TextView user_name;
        TextView sell;
        TextView price;
        TextView likes_count;
        TextView fav_count;
        TextView category;
    }

    /**
     * Appends the next page of items to the current list, or uses the page as the list when there
     * is none. The adapter is not notified, so the new rows appear only after notifyDataSetChanged
     * or another redraw.
     */
    public void addPage(GetProfileItems res) {
        if (response != null) {
            response.addAll(res.getResponse().getItems());
        } else {
            response = res.getResponse().getItems();
        }
    }
}
