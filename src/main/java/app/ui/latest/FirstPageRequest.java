package app.ui.latest;

import com.soltara.malayalamvs.utilsfile.ApiRequest;

import java.util.HashMap;

import m3.p_2;

import org.json.JSONObject;

/**
 * Used only by loadFirstPage; takes the same arguments as NextPageRequest.
 */
public final class FirstPageRequest extends ApiRequest {

    FirstPageRequest(String finalUrl, HashMap<String, String> params, p_2.b_2<JSONObject> boolListener, p_2.a_2 boolErrorListener) {
        super(1, finalUrl, params, boolListener, boolErrorListener);
    }
}
