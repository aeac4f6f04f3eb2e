/*
 * Data holder for one page of message users, with the current page number, a total message count
 * and a list of Users entries. Every accessor is synchronized on the instance.
 */
package vee.HexWhale.LenDen.Parsers.MessagesItems;

import java.util.List;

public class Response {
    private int current_page;
    private int total_message_count;
    private List<Users> users;

    public synchronized int getCurrent_page() {
        return this.current_page;
    }

    public synchronized void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    /**
     * Returns the stored list reference itself, so the lock does not cover later changes made
     * through that list.
     */
    public synchronized List<Users> getUsers() {
        return this.users;
    }

    public synchronized void setUsers(List<Users> users) {
        this.users = users;
    }

    public synchronized int getTotal_message_count() {
        return this.total_message_count;
    }

    public synchronized void setTotal_message_count(int total_message_count) {
        this.total_message_count = total_message_count;
    }
}
