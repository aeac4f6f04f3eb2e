package vee.HexWhale.LenDen.Parsers.Common;

import java.util.List;

/**
 * One page of items and the count of all items the request matches.
 */
public class ItemsResponse {
    /**
     * items holds only the current page, while total_item_count counts every match, so it can
     * exceed items.size().
     */
    private List<Items> items;
    private int total_item_count;

    public List<Items> getItems() {
        return this.items;
    }

    public int getTotal_item_count() {
        return this.total_item_count;
    }
}
