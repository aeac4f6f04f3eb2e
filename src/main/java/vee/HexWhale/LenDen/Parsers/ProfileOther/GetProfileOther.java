/*
 * Status answer with a profile in its nested Response; unlike GetProfile it has no email, but it
 * carries state and last_login beside id and names.
 */
package vee.HexWhale.LenDen.Parsers.ProfileOther;

import vee.HexWhale.LenDen.Parsers.Common.Status;

public class GetProfileOther extends Status {
    private Response response;

    public Response getResponse() {
        return this.response;
    }

    public static class Response {
        private String id;
        private String first_name;
        private String last_name;
        private String state;
        /**
         * last_login stays the string the answer sent; nothing here parses it.
         */
        private String last_login;

        public String getId() {
            return this.id;
        }

        public String getFirst_name() {
            return this.first_name;
        }

        public String getLast_name() {
            return this.last_name;
        }

        public String getState() {
            return this.state;
        }

        public String getLast_login() {
            return this.last_login;
        }
    }
}
