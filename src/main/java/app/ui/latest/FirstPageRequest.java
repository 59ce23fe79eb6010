/*
 * A Volley request for the first page of the latest-videos list, passed to ApiRequest as a POST
 * with form parameters and JSON callbacks.
 */
package app.ui.latest;

import com.soltara.malayalamvs.utilsfile.ApiRequest;

import java.util.HashMap;

import com.android.volley.Response;

import org.json.JSONObject;

public final class FirstPageRequest extends ApiRequest {

    FirstPageRequest(String url, HashMap<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, params, listener, errorListener);
    }
}
