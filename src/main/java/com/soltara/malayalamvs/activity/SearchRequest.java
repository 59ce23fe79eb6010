/*
 * Builds the POST request that getNewVideos queues, passing the URL, form fields and both
 * listeners straight to ApiRequest.
 */
package com.soltara.malayalamvs.activity;

import com.android.volley.Response;
import com.soltara.malayalamvs.utilsfile.ApiRequest;

import java.util.HashMap;

import org.json.JSONObject;

public final class SearchRequest extends ApiRequest {
    SearchRequest(String url, HashMap<String, String> params, Response.Listener<JSONObject>
                                 responseListener, Response.ErrorListener errorListener) {
        // params hold the form fields.
        super(Method.POST, url, params, responseListener, errorListener);
    }
}
