/*
 * Request for the first page and retry, a POST of the given parameter map through ApiRequest; its
 * constructor is visible only inside app.ui.latest.
 */
package app.ui.latest;

import com.soltara.malayalamvs.utilsfile.ApiRequest;

import java.util.HashMap;

import org.json.JSONObject;

public final class PopularRetryRequest extends ApiRequest {
    PopularRetryRequest(String url, HashMap<String, String> params, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(Method.POST, url, params, listener, errorListener);
    }

}
