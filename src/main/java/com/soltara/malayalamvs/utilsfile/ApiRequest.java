/*
 * Sends a form-encoded request through Volley and turns the answer into a JSONObject on Volley's
 * worker thread. The result then goes to the listener through Volley's delivery. Decoding and
 * parsing failures become a ParseError, which Volley passes to the error listener.
 */
package com.soltara.malayalamvs.utilsfile;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request that sends its params as a form body (Volley builds it from getParams) and hands the
 * response, parsed as a JSON object, to the listener.
 */
public class ApiRequest extends Request<JSONObject> {

    private final HashMap<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public ApiRequest(int method, String url, HashMap<String, String> params,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // The map is returned as given. With a null or empty map, Volley sends no body.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or utf-8 when the header names none.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // A body that is not a JSON object, such as an array, throws JSONException and ends as
            // an error.
            return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
