/*
 * A Volley request for later pages of the latest-videos list, built like FirstPageRequest as a
 * POST through ApiRequest with form parameters and JSON callbacks.
 */
package app.ui.latest;

import com.soltara.malayalamvs.utilsfile.ApiRequest;

import java.util.HashMap;

import com.android.volley.Response;

import org.json.JSONObject;

public final class NextPageRequest extends ApiRequest {

    NextPageRequest(String url, HashMap<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, params, listener, errorListener);
    }
}
