package vee.HexWhale.LenDen.Parsers.Common;

/**
 * The part every answer has: status is "success" or "failed", with error_message on failure.
 */
public class Status {
    /**
     * Callers compare this with equalsIgnoreCase, so its case does not matter.
     */
    private String status;
    private String error_message;

    public String getStatus() {
        return this.status;
    }

    public String getError_message() {
        return this.error_message;
    }
}
