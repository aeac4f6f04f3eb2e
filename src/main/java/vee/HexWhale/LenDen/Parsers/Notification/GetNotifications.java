/*
 * Status answer whose nested Response wraps a list of Notifications; both are read through getters
 * only.
 */
package vee.HexWhale.LenDen.Parsers.Notification;

import java.util.List;

import vee.HexWhale.LenDen.Parsers.Common.Status;

public class GetNotifications extends Status {
    private Response response;

    public Response getResponse() {
        return this.response;
    }

    public static class Response {
        private List<Notifications> notifications;

        public List<Notifications> getNotifications() {
            return this.notifications;
        }
    }
}
