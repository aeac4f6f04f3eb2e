/*
 * Status answer carrying one response object of its package's Response type.
 */
package vee.HexWhale.LenDen.Parsers.MessagesItems;

import vee.HexWhale.LenDen.Parsers.Common.Status;

public class GetMessagesItems extends Status {
    private Response response;

    public Response getResponse() {
        return this.response;
    }
}
