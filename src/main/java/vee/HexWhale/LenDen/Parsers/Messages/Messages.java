/*
 * Plain holder read only through getters, with every field a string.
 */
package vee.HexWhale.LenDen.Parsers.Messages;

/**
 * One conversation of the user: the item it is about, the other user and its last message.
 */
public class Messages {
    /**
     * item_id and partner_id together pick one conversation, the same pair MessagesFull puts in
     * each request body.
     */
    private String item_id;
    private String item_title;
    private String item_category_name;
    private String partner_id;
    /**
     * The field name matches the "partner_first_name" extra that MessagesFull reads for its title.
     */
    private String partner_first_name;
    private String partner_last_name;
    private String last_message;
    /**
     * The time of the last message is kept as sent, not parsed into a date.
     */
    private String last_message_date_time;

    public String getItem_id() {
        return this.item_id;
    }

    public String getItem_title() {
        return this.item_title;
    }

    public String getItem_category_name() {
        return this.item_category_name;
    }

    public String getPartner_id() {
        return this.partner_id;
    }

    public String getPartner_first_name() {
        return this.partner_first_name;
    }

    public String getPartner_last_name() {
        return this.partner_last_name;
    }

    public String getLast_message() {
        return this.last_message;
    }

    public String getLast_message_date_time() {
        return this.last_message_date_time;
    }
}
