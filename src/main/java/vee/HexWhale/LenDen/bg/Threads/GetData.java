package vee.HexWhale.LenDen.bg.Threads;

/**
 * Server addresses. The base is the setting "lenden.server" (a system property), which points at
 * this machine.
 */
public class GetData {

    public static String getUrl(String path) {
        // The default base ends in "/", so paths are given without a leading one, e.g.
        // "items/me/".
        return System.getProperty("lenden.server", "http://127.0.0.1:8080/") + path;
    }

    public static String getImageUrl(String path) {
        return getUrl(path);
    }
}
