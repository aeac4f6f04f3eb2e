/*
 * Status answer whose response is a list of this package's category entries.
 */
package vee.HexWhale.LenDen.Parsers.Categories;

import java.util.List;

import vee.HexWhale.LenDen.Parsers.Common.Status;

public class GetCategory extends Status {
    private List<Response> response;

    public List<Response> getResponse() {
        return this.response;
    }
}
