/*
 * Builds a POST through ApiRequest for the given url and params, passing its JSONObject answer or
 * error to the two listeners.
 */
package com.soltara.malayalamvs.activity;

import com.soltara.malayalamvs.utilsfile.ApiRequest;

import java.util.HashMap;

import com.android.volley.Response;

import org.json.JSONObject;

public final class TextRequest extends ApiRequest
{
    TextRequest(String url, HashMap<String, String> params, Response.Listener<JSONObject> success, Response.ErrorListener error)
    {
        super(Method.POST, url, params, success, error);
    }

}
