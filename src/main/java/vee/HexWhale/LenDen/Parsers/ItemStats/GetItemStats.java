/*
 * Status answer whose nested Response holds two int counts, one for favorite items and one for
 * liked items.
 */
package vee.HexWhale.LenDen.Parsers.ItemStats;

import vee.HexWhale.LenDen.Parsers.Common.Status;

public class GetItemStats extends Status {
    private Response response;

    public Response getResponse() {
        return this.response;
    }

    public static class Response {
        private int favorite_items_count;
        private int liked_items_count;

        public int getFavorite_items_count() {
            return this.favorite_items_count;
        }

        public int getLiked_items_count() {
            return this.liked_items_count;
        }
    }
}
