/*
 * Sends Volley string requests, each tagged with a caller-chosen type number. Every instance
 * shares one static queue, built for the application context. On success the listener gets
 * finishedFetching, beforeParsing and startedParsing. Then store() parses the body with Gson into
 * the SettersNGetters slot picked by type, and finishedParsing follows. A 401 answer goes to
 * tokenError and any other failure to errorFetching. A login (type 6) that succeeds saves its
 * token, which a later setAccessToken call picks up for the access_token header.
 */
package vee.HexWhale.LenDen.bg.Threads;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import vee.HexWhale.LenDen.Parsers.AccessToken.GetAccessToken;
import vee.HexWhale.LenDen.Parsers.Categories.GetCategory;
import vee.HexWhale.LenDen.Parsers.Common.Status;
import vee.HexWhale.LenDen.Parsers.Conversation.GetConversation;
import vee.HexWhale.LenDen.Parsers.ItemCategory.GetItemCategory;
import vee.HexWhale.LenDen.Parsers.ItemDetails.GetItemDetails;
import vee.HexWhale.LenDen.Parsers.ItemStats.GetItemStats;
import vee.HexWhale.LenDen.Parsers.MapItems.GetMapItems;
import vee.HexWhale.LenDen.Parsers.Messages.GetMessages;
import vee.HexWhale.LenDen.Parsers.MessagesItems.GetMessagesItems;
import vee.HexWhale.LenDen.Parsers.Notification.GetNotifications;
import vee.HexWhale.LenDen.Parsers.Profile.ChangePassword;
import vee.HexWhale.LenDen.Parsers.Profile.GetProfile;
import vee.HexWhale.LenDen.Parsers.ProfileItems.GetProfileItems;
import vee.HexWhale.LenDen.Parsers.ProfileOther.GetProfileOther;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.Utils.Utilities;

/**
 * Sends one kind of request at a time through Volley and hands the answer, parsed into
 * SettersNGetters, to its FetcherListener on the main thread.
 */
public class GetDataFromUrl {
    /**
     * Shared by all instances. sQueueContext records which application context the queue was built
     * for.
     */
    private static RequestQueue sQueue;
    private static Context sQueueContext;

    private final Context mContext;
    private final FetcherListener mListener;
    private final Gson mGson = new Gson();
    /**
     * Null until setAccessToken is called. While it is null or empty, requests carry no
     * access_token header.
     */
    private String mAccessToken;

    public GetDataFromUrl(Context context, FetcherListener listener) {
        mContext = context;
        mListener = listener;
    }

    private RequestQueue getQueue() {
        Context app = mContext.getApplicationContext();
        // The queue is rebuilt when the application context changes. The old queue is stopped
        // first so it sends nothing more.
        if (sQueue == null || sQueueContext != app) {
            if (sQueue != null) {
                sQueue.stop();
            }
            sQueue = Volley.newRequestQueue(app);
            sQueueContext = app;
        }
        return sQueue;
    }

    /**
     * The stored token goes with the requests made after this call.
     */
    public void setAccessToken() {
        // Reads the token once. A token saved later, for example by a type 6 login, is used only
        // after this is called again.
        mAccessToken = new Utilities(mContext).getAccesstoken();
    }

    public void GetString(int type, String body, String url) {
        // Responses are cached unless the four-argument form turns caching off.
        GetString(type, body, url, true);
    }

    /**
     * POSTs the JSON body, or GETs when the body is null.
     */
    public void GetString(final int type, final String body, String url, boolean shouldCache) {
        // The token is captured when the request is made, so a later setAccessToken does not
        // change the header of a request already queued.
        final String token = mAccessToken;
        StringRequest request = new StringRequest(body == null ? Request.Method.GET : Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mListener.finishedFetching(type, response);
                        mListener.beforeParsing(type);
                        mListener.startedParsing(type);
                        // store() runs between startedParsing and finishedParsing. A body that
                        // can't be parsed triggers ParsingException and stores null, and
                        // finishedParsing is still called.
                        store(type, response);
                        mListener.finishedParsing(type);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a 401 with a response body is treated as a token error. The body is
                        // read as a Status in the platform's default charset. If parsing fails,
                        // ParsingException fires and the message falls back to "Unauthorized".
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            Status status = parse(new String(error.networkResponse.data), Status.class);
                            mListener.tokenError(status == null ? "Unauthorized" : status.getError_message());
                        } else {
                            // Timeouts, lost connections and every other status code end up here.
                            mListener.errorFetching(type, error);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if (token != null && token.length() > 0) {
                    headers.put("access_token", token);
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // The JSON content type is declared on GET requests too, which send no body.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A GET (null body) sends no bytes.
                    return body == null ? null : body.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }
        };
        request.setShouldCache(shouldCache);
        getQueue().add(request);
    }

    /**
     * Any Gson failure is reported to the listener and turns into null, so callers must accept
     * null.
     */
    private <T> T parse(String response, Class<T> mClass) {
        try {
            return mGson.fromJson(response, mClass);
        } catch (Exception e) {
            mListener.ParsingException(e);
            return null;
        }
    }

    /**
     * Several types share one slot: 14 and 35, 19 and 30 to 32, 33 and 34, and 39, 41 and 42. The
     * last response of any type in a group replaces the earlier one. A type with no case is not
     * stored, but the listener callbacks around store() still run.
     */
    private void store(int type, String response) {
        switch (type) {
            case 5:
                SettersNGetters.setRegister(parse(response, ChangePassword.class));
                break;
            case 6:
                GetAccessToken login = parse(response, GetAccessToken.class);
                // The login result is stored even when it failed, so the caller can read its
                // status.
                SettersNGetters.setLoggedInViaEmail(login);
                // The token is saved only when the status equals "success", ignoring case.
                if (login != null && "success".equalsIgnoreCase(login.getStatus())) {
                    new Utilities(mContext).setAccesstoken(login.getResponse().getAccess_token());
                }
                break;
            case 7:
                SettersNGetters.setForgotPassword(parse(response, ChangePassword.class));
                break;
            case 9:
                SettersNGetters.setCategory(parse(response, GetCategory.class));
                break;
            case 10:
                SettersNGetters.setItemCategory(parse(response, GetItemCategory.class));
                break;
            case 11:
                SettersNGetters.setItemDetails(parse(response, GetItemDetails.class));
                break;
            case 12:
                SettersNGetters.setMessages(parse(response, GetMessages.class));
                break;
            case 13:
                SettersNGetters.setConversation(parse(response, GetConversation.class));
                break;
            case 14:
            case 35:
                SettersNGetters.setFavoriteStatus(parse(response, ChangePassword.class));
                break;
            case 16:
                SettersNGetters.setSendMessage(parse(response, ChangePassword.class));
                break;
            case 17:
                SettersNGetters.setAddItem(parse(response, ChangePassword.class));
                break;
            case 18:
                SettersNGetters.setProfile(parse(response, GetProfile.class));
                break;
            case 19:
            case 30:
            case 31:
            case 32:
                SettersNGetters.setProfileItems(parse(response, GetProfileItems.class));
                break;
            case 20:
                SettersNGetters.setItemStats(parse(response, GetItemStats.class));
                break;
            case 21:
                SettersNGetters.setReportStatus(parse(response, ChangePassword.class));
                break;
            case 23:
                SettersNGetters.setChangePassword(parse(response, ChangePassword.class));
                break;
            case 29:
                SettersNGetters.setMapItems(parse(response, GetMapItems.class));
                break;
            case 33:
            case 34:
                SettersNGetters.setLikeStatus(parse(response, ChangePassword.class));
                break;
            case 38:
                SettersNGetters.setDeleteStatus(parse(response, ChangePassword.class));
                break;
            case 39:
            case 41:
            case 42:
                SettersNGetters.setItemStatusChange(parse(response, ChangePassword.class));
                break;
            case 46:
                SettersNGetters.setNotifications(parse(response, GetNotifications.class));
                break;
            case 47:
                SettersNGetters.setMessagesItems(parse(response, GetMessagesItems.class));
                break;
            case 48:
                SettersNGetters.setProfileOther(parse(response, GetProfileOther.class));
                break;
            // For unmapped types nothing is parsed, so no ParsingException can come from them.
            default:
                break;
        }
    }
}
