/*
 * Wraps one shared loopj AsyncHttpClient for GET, PUT and JSON POST calls to the club server, and
 * builds the two phone-authentication URLs. Each public request method first moves to the main
 * thread through onMainThread. Only there does it create its response handler, which maps loopj's
 * typed callbacks onto one of four small listener interfaces. The single instance holds the
 * application context, the client and a main-thread Handler, and getInstance must be called with a
 * Context before any request. URLs are PropertyReader's server URL plus a path, with phone numbers
 * path-encoded by encode.
 */
package com.zalmenix.Sailor.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalmenix.Sailor.utils.PropertyReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * The app's HTTP client to the club server. Every request is started on the main thread, so
 * loopj delivers every callback on the main thread too (the fragments update views in them).
 */
public class ServiceManager {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ServiceManager serviceManager;
    /**
     * The application context when there is one, so the long-lived instance does not keep the
     * screen that first asked for it. postJSON and the URL builders use it.
     */
    private Context context;
    /**
     * Shared by every request, so settings made on it reach all calls.
     */
    private AsyncHttpClient client;
    /**
     * Bound to the main Looper; onMainThread posts request starts to it from other threads.
     */
    private Handler mainHandler;

    private ServiceManager(Context context) {
        // Falls back to the given context only when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        client = new AsyncHttpClient() {
            /**
             * loopj hands every request the client's one HttpContext, where each request stores its
             * connection; two requests at once then read each other's ("Connection has been shut
             * down"). Each request gets its own context on top of the shared one.
             */
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                           String contentType, ResponseHandlerInterface responseHandler, Context context) {
                // The child BasicHttpContext looks up any attribute it lacks in the shared parent.
                // Settings on the client context are still seen, while each request's own
                // connection attributes stay in its child.
                return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
            }
        };
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The context is used only on the first call; later calls return the same instance.
     */
    public static ServiceManager getInstance(Context context) {
        if (serviceManager == null) {
            serviceManager = new ServiceManager(context);
        }
        return serviceManager;
    }

    /**
     * Runs the request start on the main thread: loopj posts callbacks to the Looper of the
     * thread that created the response handler.
     */
    private void onMainThread(Runnable runnable) {
        // On the main thread the request starts before this method returns. From any other thread
        // it starts later, when the posted runnable runs, so callers must not count on it having
        // started.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * GET whose answer must be a JSON array. Any other answer (an object, plain text, an HTTP
     * error or no connection) reaches onFailure, with the array only when the server sent one.
     */
    public void makeJSONArrayRequest(final String url, final JSONRequestListener listener) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                // JsonHttpResponseHandler parses the body itself and calls the overload that
                // matches what it found: an array, an object, or text that is neither.
                client.get(url, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        listener.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // The status here is still a 2xx, so listeners must treat any onFailure as
                        // a failed read, whatever the code says.
                        listener.onFailure(statusCode, headers, new JSONException("Expected a JSON array"), null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Reached when the body is not a JSON object or array, for example a
                        // quoted string. The text is dropped.
                        listener.onFailure(statusCode, headers, new JSONException("Expected a JSON array"), null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        // Only this failure path keeps the server's error body, and only because
                        // it is an array.
                        listener.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // An object error body does not fit the array-typed listener, so null is
                        // passed in its place.
                        listener.onFailure(statusCode, headers, throwable, null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        listener.onFailure(statusCode, headers, throwable, null);
                    }
                });
            }
        });
    }

    /**
     * GET whose answer must be a JSON object. Any other answer reaches onFailure, with the object
     * only when the server sent one.
     */
    public void makeJSONObjectRequest(final String url, final JSONObjectRequestListener listener) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                // Same mapping as makeJSONArrayRequest with the roles of array and object swapped.
                client.get(url, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        listener.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        // A 2xx array answer is still a failure here: the listener gets the
                        // success code together with a JSONException.
                        listener.onFailure(statusCode, headers, new JSONException("Expected a JSON object"), null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        listener.onFailure(statusCode, headers, new JSONException("Expected a JSON object"), null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        listener.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        listener.onFailure(statusCode, headers, throwable, null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Plain-text error bodies are dropped; only the throwable tells what went
                        // wrong.
                        listener.onFailure(statusCode, headers, throwable, null);
                    }
                });
            }
        });
    }

    /**
     * GET handing the raw body to the listener: onSuccess on 2xx, onFailure otherwise.
     */
    public void makeRequest(final String url, final RequestListener listener) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                // A fresh handler per call, created on the main thread this runnable runs on, so
                // its callbacks come back there.
                client.get(url, rawHandler(listener));
            }
        });
    }

    /**
     * PUT with the params form-encoded in the body.
     */
    public void putRequest(final String url, final RequestParams params, final RequestListener listener) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                // loopj encodes the RequestParams as the form body; the listener gets the raw
                // reply bytes, as in makeRequest.
                client.put(url, params, rawHandler(listener));
            }
        });
    }

    /**
     * POST of a JSON body whose answer is not needed.
     */
    public void postUrl(JSONObject body, String url) {
        // The argument order differs from postJSON (body first, then url). The null listener makes
        // postJSON drop both success and failure.
        postJSON(url, body, null);
    }

    /**
     * POST of a JSON body (Content-Type application/json). The reply text reaches onSuccess on
     * 2xx and onFailure otherwise. A failure without a body (no connection) hands over
     * {"Message":"<error>"}, the form the callers read. The listener may be null.
     */
    public void postJSON(final String url, final JSONObject body, final PostRequestListener listener) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                // The entity is marked application/json with UTF-8, so non-ASCII text reaches the
                // server as UTF-8 bytes.
                StringEntity entity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON);
                // Passing the context files the request under it in loopj.
                client.post(context, url, entity, "application/json", new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (listener != null) {
                            // A 2xx reply with no body reaches the listener as "", never null.
                            listener.onSuccess(responseString != null ? responseString : "");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (listener == null) {
                            return;
                        }
                        // A non-empty error body, JSON or not, is passed on unchanged; only an
                        // empty one is replaced.
                        if (responseString == null || responseString.isEmpty()) {
                            JSONObject error = new JSONObject();
                            try {
                                // Example: a 500 reply with an empty body and a throwable without
                                // a message gives {"Message":"Request failed (500)"}. With no
                                // connection, the throwable's own message is used.
                                error.put("Message", throwable != null && throwable.getMessage() != null
                                        ? throwable.getMessage() : "Request failed (" + statusCode + ")");
                            } catch (JSONException ignored) {
                            }
                            // Reassigning the parameter lets one onFailure call below serve both
                            // cases.
                            responseString = error.toString();
                        }
                        listener.onFailure(responseString);
                    }
                });
            }
        });
    }

    /**
     * Handler passing the raw status, headers and body to a RequestListener.
     */
    private AsyncHttpResponseHandler rawHandler(final RequestListener listener) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Success always hands over a non-null array, an empty one for an empty body.
                listener.onSuccess(statusCode, headers, responseBody != null ? responseBody : new byte[0]);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The body and the error may be null here, so listeners must check both.
                listener.onFailure(statusCode, headers, responseBody, error);
            }
        };
    }

    /**
     * Member phone authentication: mode 0 asks whether the phone is a registered member of the
     * club (2xx yes), mode 1 answers the member token as the body. The last argument is not sent.
     */
    public String constructAuthenticationURL(int mode, int clubId, String phone, int unused) {
        // Example: mode 0, club 12 and phone "0412 345" give
        // {srv}/api/c300/Authenticate/12/0412%20345?mode=0.
        return PropertyReader.getInstance(context).getServerURL() + "/api/c300/Authenticate/" + clubId
                + "/" + encode(phone) + "?mode=" + mode;
    }

    /**
     * Keel-boat crew phone authentication: mode 0 asks whether the phone may update the boat's
     * crew (the body is a quoted message), mode 1 answers the crew token as the body.
     */
    public String constructAuthenticationKeelBoatURL(int mode, int clubId, String phone, String keelBoatId) {
        // Unlike the phone, keelBoatId goes into the path as given, so it must already be
        // path-safe (digits, say).
        return PropertyReader.getInstance(context).getServerURL() + "/api/c600/AuthenticateKeelboat/" + clubId
                + "/" + keelBoatId + "/" + encode(phone) + "?mode=" + mode;
    }

    /**
     * URL-encodes one path segment (spaces as %20).
     */
    private static String encode(String value) {
        // A null phone gives an empty segment rather than the text "null".
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder is made for form data and turns spaces into "+", which a path would keep
            // as a plus, so each becomes %20. A literal plus is already %2B by then. Example: "+61
            // 4" becomes "%2B61+4" and then "%2B61%204"; surrounding spaces are trimmed first.
            return URLEncoder.encode(value.trim(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this untrimmed fallback is reached only in
            // theory.
            return value;
        }
    }

    /**
     * Answer of makeJSONArrayRequest.
     */
    public interface JSONRequestListener {
        /**
         * Called on the main thread with the parsed array of a 2xx reply.
         */
        void onSuccess(int statusCode, Header[] headers, JSONArray response);

        /**
         * errorResponse is non-null only when the error body was itself an array. Otherwise the
         * throwable explains the failure, including a 2xx answer of the wrong JSON shape.
         */
        void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse);
    }

    /**
     * Answer of makeJSONObjectRequest.
     */
    public interface JSONObjectRequestListener {
        /**
         * Called on the main thread with the parsed object of a 2xx reply.
         */
        void onSuccess(int statusCode, Header[] headers, JSONObject response);

        /**
         * errorResponse is non-null only when the error body was itself an object.
         */
        void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse);
    }

    /**
     * Raw answer of makeRequest and putRequest.
     */
    public interface RequestListener {
        /**
         * responseBody is never null here, because rawHandler swaps null for an empty array.
         */
        void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

        /**
         * Called for any non-2xx reply or transport failure; responseBody and error may be null.
         */
        void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
    }

    /**
     * Reply text of a JSON POST (the Common.post* helpers).
     */
    public interface PostRequestListener {
        /**
         * The reply text, or "" when the body was empty.
         */
        void onSuccess(String response);

        /**
         * The error body as the server sent it, or a {"Message": ...} object built locally when
         * the body was empty.
         */
        void onFailure(String response);
    }
}
