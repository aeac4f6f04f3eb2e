/*
 * Status answer with a page of the profile's Items and the total item count.
 */
package vee.HexWhale.LenDen.Parsers.ProfileItems;

import vee.HexWhale.LenDen.Parsers.Common.ItemsResponse;
import vee.HexWhale.LenDen.Parsers.Common.Status;

public class GetProfileItems extends Status {
    private ItemsResponse response;

    public ItemsResponse getResponse() {
        return this.response;
    }
}
