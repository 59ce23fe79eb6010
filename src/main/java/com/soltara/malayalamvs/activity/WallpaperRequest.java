/*
 * Wraps ApiRequest with the method fixed to POST, passing the URL, the parameter map and both
 * listeners through unchanged.
 */
package com.soltara.malayalamvs.activity;

import com.soltara.malayalamvs.utilsfile.ApiRequest;

import java.util.HashMap;

import com.android.volley.Response;

import org.json.JSONObject;

public final class WallpaperRequest extends ApiRequest {
    WallpaperRequest(String url, HashMap<String, String> param, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, param, listener, errorListener);
    }
}
