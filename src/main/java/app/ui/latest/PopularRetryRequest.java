package app.ui.latest;

import com.soltara.malayalamvs.utilsfile.ApiRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Used for the first page and for retries from the retry view.
 */
public final class PopularRetryRequest extends ApiRequest {
    PopularRetryRequest(String url, HashMap<String, String> params, m3.p_2.b_2<JSONObject> listener, m3.p_2.a_2 errorListener) {
        super(1, url, params, listener, errorListener);
    }

}
