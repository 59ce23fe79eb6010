package com.soltara.malayalamvs.activity;

import com.soltara.malayalamvs.utilsfile.ApiRequest;

import java.util.HashMap;

import m3.p_2;

import org.json.JSONObject;

public final class WallpaperRequest extends ApiRequest {
    /**
     * The constructor is package-private, so only code in this package can build the request.
     */
    WallpaperRequest(String url, HashMap<String, String> param, p_2.b_2<JSONObject> listener, p_2.a_2 errorListener) {
        super(1, url, param, listener, errorListener);
    }
}
