/*
 * Plain data holder for one item, used directly by the details answer and inside ItemsResponse
 * pages. Only the two counts and the like and favorite flags have setters, so only these can be
 * changed in place on a parsed item; every other field is read only.
 */
package vee.HexWhale.LenDen.Parsers.Common;

/**
 * One item as the server sends it; like, favorite and active are as seen by the asking user.
 */
public class Items {
    /**
     * item_id is the value Preview passes on as the "item_id" extra when a grid item is tapped.
     */
    private String item_id;
    private String title;
    private String description;
    private String category_id;
    private String category_name;
    private String user_id;
    private String user_first_name;
    private String currency_name;
    /**
     * Price and coordinates are doubles; the currency comes separately as currency_name.
     */
    private double selling_price;
    /**
     * trade_mode is kept as the raw int from the answer.
     */
    private int trade_mode;
    private int like_count;
    private int favorite_count;
    private boolean like;
    private boolean favorite;
    private boolean active;
    /**
     * creation_date is kept as the string sent, not parsed into a date.
     */
    private String creation_date;
    private double location_latitude;
    private double location_longitude;
    /**
     * picture_count is a plain count; no picture data is held here.
     */
    private int picture_count;

    public String getItem_id() {
        return this.item_id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getCategory_id() {
        return this.category_id;
    }

    public String getCategory_name() {
        return this.category_name;
    }

    public String getUser_id() {
        return this.user_id;
    }

    public String getUser_first_name() {
        return this.user_first_name;
    }

    public String getCurrency_name() {
        return this.currency_name;
    }

    public double getSelling_price() {
        return this.selling_price;
    }

    public int getTrade_mode() {
        return this.trade_mode;
    }

    public int getLike_count() {
        return this.like_count;
    }

    /**
     * These setters change only this object; no request is made.
     */
    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getFavorite_count() {
        return this.favorite_count;
    }

    public void setFavorite_count(int favorite_count) {
        this.favorite_count = favorite_count;
    }

    public boolean isLike() {
        return this.like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * The getter for active is named with get, not is, unlike isLike and isFavorite.
     */
    public boolean getActive() {
        return this.active;
    }

    public String getCreation_date() {
        return this.creation_date;
    }

    public double getLocation_latitude() {
        return this.location_latitude;
    }

    public double getLocation_longitude() {
        return this.location_longitude;
    }

    public int getPicture_count() {
        return this.picture_count;
    }
}
