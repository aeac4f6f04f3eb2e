/*
 * Status answer holding one thread; MessagesFull walks response.messages in list order to fill its
 * list.
 */
package vee.HexWhale.LenDen.Parsers.Conversation;

import java.util.List;

import vee.HexWhale.LenDen.Parsers.Common.Status;

/**
 * The messages between the user and one partner about one item, oldest first.
 */
public class GetConversation extends Status {
    private Response response;

    public Response getResponse() {
        return this.response;
    }

    public static class Response {
        private List<Message> messages;

        public List<Message> getMessages() {
            return this.messages;
        }
    }

    /**
     * from_user_id is compared with the partner id to name the sender; message may begin with the
     * *IMG* marker of a shared item, and date_time stays a string.
     */
    public static class Message {
        private String from_user_id;
        private String message;
        private String date_time;

        public String getFrom_user_id() {
            return this.from_user_id;
        }

        public String getMessage() {
            return this.message;
        }

        public String getDate_time() {
            return this.date_time;
        }
    }
}
