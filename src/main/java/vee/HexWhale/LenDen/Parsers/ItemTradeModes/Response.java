/*
 * Plain data holder pairing a trade mode's integer id with its name; each field has a matching
 * getter and setter and no other logic.
 */
package vee.HexWhale.LenDen.Parsers.ItemTradeModes;

public class Response {
    private int trade_mode_id;
    private String trade_mode_name;

    public int getTrade_mode_id() {
        return this.trade_mode_id;
    }

    public void setTrade_mode_id(int trade_mode_id) {
        this.trade_mode_id = trade_mode_id;
    }

    public String getTrade_mode_name() {
        return this.trade_mode_name;
    }

    public void setTrade_mode_name(String trade_mode_name) {
        this.trade_mode_name = trade_mode_name;
    }
}
