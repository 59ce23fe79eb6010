package app.ui.latest;

import com.soltara.malayalamvs.utilsfile.ApiRequest;

import java.util.HashMap;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Used only by loadNextPage; takes the same arguments as FirstPageRequest.
 */
public final class NextPageRequest extends ApiRequest {

    NextPageRequest(String finalUrl, HashMap<String, String> params, Response.Listener<JSONObject> boolListener, Response.ErrorListener boolErrorListener) {
        super(1, finalUrl, params, boolListener, boolErrorListener);
    }
}
