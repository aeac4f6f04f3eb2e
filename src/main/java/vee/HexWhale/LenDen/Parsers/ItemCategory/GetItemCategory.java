/*
 * Status answer for one category's items: a page of Items with the total count.
 */
package vee.HexWhale.LenDen.Parsers.ItemCategory;

import vee.HexWhale.LenDen.Parsers.Common.ItemsResponse;
import vee.HexWhale.LenDen.Parsers.Common.Status;

public class GetItemCategory extends Status {
    private ItemsResponse response;

    public ItemsResponse getResponse() {
        return this.response;
    }
}
