/*
 * Status answer whose response is a single Items object rather than a page.
 */
package vee.HexWhale.LenDen.Parsers.ItemDetails;

import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Parsers.Common.Status;

public class GetItemDetails extends Status {
    private Items response;

    public Items getResponse() {
        return this.response;
    }
}
