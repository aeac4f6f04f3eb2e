/*
 * Status answer with a page of Items and a total count, shaped like the category answer.
 */
package vee.HexWhale.LenDen.Parsers.MapItems;

import vee.HexWhale.LenDen.Parsers.Common.ItemsResponse;
import vee.HexWhale.LenDen.Parsers.Common.Status;

public class GetMapItems extends Status {
    private ItemsResponse response;

    public ItemsResponse getResponse() {
        return this.response;
    }
}
