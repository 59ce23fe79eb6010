/*
 * Request for later pages, a POST of the given parameter map through ApiRequest, with results
 * going to listener or errorListener.
 */
package app.ui.latest;

import com.soltara.malayalamvs.utilsfile.ApiRequest;

import java.util.HashMap;

import org.json.JSONObject;

public final class PopularRequest extends ApiRequest {
    PopularRequest(String url, HashMap<String, String> params, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(Method.POST, url, params, listener, errorListener);
    }

}
