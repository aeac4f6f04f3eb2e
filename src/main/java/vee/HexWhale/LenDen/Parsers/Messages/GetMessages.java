/*
 * Status answer whose nested Response wraps the list of Messages rows, one for each conversation.
 */
package vee.HexWhale.LenDen.Parsers.Messages;

import java.util.List;

import vee.HexWhale.LenDen.Parsers.Common.Status;

public class GetMessages extends Status {
    private Response response;

    public Response getResponse() {
        return this.response;
    }

    public static class Response {
        private List<Messages> messages;

        public List<Messages> getMessages() {
            return this.messages;
        }
    }
}
