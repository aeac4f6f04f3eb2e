package vee.HexWhale.LenDen.Parsers.MessagesItems;

/**
 * A user who wrote to the owner about an item, with the last message of that conversation.
 */
public class Users {
    private String partner_id;
    private String partner_first_name;
    /**
     * May be a shared item in the "*IMG*<id>|<title>" form.
     */
    private String last_message;

    public String getPartner_id() {
        return this.partner_id;
    }

    public String getPartner_first_name() {
        return this.partner_first_name;
    }

    public String getLast_message() {
        return this.last_message;
    }
}
