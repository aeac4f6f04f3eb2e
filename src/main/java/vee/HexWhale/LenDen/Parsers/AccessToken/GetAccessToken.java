/*
 * Status answer whose nested Response carries the access token string, read through
 * getAccess_token.
 */
package vee.HexWhale.LenDen.Parsers.AccessToken;

import vee.HexWhale.LenDen.Parsers.Common.Status;

public class GetAccessToken extends Status {
    private Response response;

    public Response getResponse() {
        return this.response;
    }

    public static class Response {
        private String access_token;

        public String getAccess_token() {
            return this.access_token;
        }
    }
}
