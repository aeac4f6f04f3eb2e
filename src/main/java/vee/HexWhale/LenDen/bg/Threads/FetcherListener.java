package vee.HexWhale.LenDen.bg.Threads;

import com.android.volley.VolleyError;

/**
 * Callbacks of one GetDataFromUrl, all on the main thread; type is the number given to GetString.
 */
public interface FetcherListener {

    /**
     * On success the calls come in this order: finishedFetching, beforeParsing, startedParsing,
     * finishedParsing.
     */
    void finishedFetching(int type, String response);

    void beforeParsing(int type);

    void startedParsing(int type);

    void finishedParsing(int type);

    void errorFetching(int type, VolleyError error);

    void ParsingException(Exception e);

    void tokenError(String error_message);
}
