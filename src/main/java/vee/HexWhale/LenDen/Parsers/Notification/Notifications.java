/*
 * Data holder for one notification. It keeps the time, the sender's user id, an item id, the
 * message text and a show_screen value, all as strings. The accessors only store and return
 * fields, so the date and ids are neither parsed nor checked here.
 */
package vee.HexWhale.LenDen.Parsers.Notification;

public class Notifications {
    private String date_time;
    private String from_user_id;
    private String item_id;
    private String message;
    private String show_screen;

    public String getDate_time() {
        return this.date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getFrom_user_id() {
        return this.from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public String getItem_id() {
        return this.item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setShow_screen(String show_screen) {
        this.show_screen = show_screen;
    }

    public String getShow_screen() {
        return this.show_screen;
    }
}
