/*
 * Status answer with one profile in its nested Response: id, first and last name and email, all
 * strings. It has email where GetProfileOther has state and last_login instead.
 */
package vee.HexWhale.LenDen.Parsers.Profile;

import vee.HexWhale.LenDen.Parsers.Common.Status;

public class GetProfile extends Status {
    private Response response;

    public Response getResponse() {
        return this.response;
    }

    public static class Response {
        private String id;
        private String first_name;
        private String last_name;
        private String email;

        public String getId() {
            return this.id;
        }

        public String getFirst_name() {
            return this.first_name;
        }

        public String getLast_name() {
            return this.last_name;
        }

        public String getEmail() {
            return this.email;
        }
    }
}
