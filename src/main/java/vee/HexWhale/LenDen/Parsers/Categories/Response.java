/*
 * One category entry: its id and display name, both strings, read through getters only.
 */
package vee.HexWhale.LenDen.Parsers.Categories;

public class Response {
    private String category_id;
    private String category_name;

    public String getCategory_id() {
        return this.category_id;
    }

    public String getCategory_name() {
        return this.category_name;
    }
}
