/*
 * Fetches a version string from a server URL with Volley and reports it through a ServerCallback.
 * checkVersion builds a GET StringRequest, parses the reply body as JSON and reads its
 * GetVersionResult field. Both listeners run later on the main thread, so the caller learns the
 * outcome only through onSuccess or onFailure.
 */
package com.valnelia.kktravels.volleyrequests;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valnelia.kktravels.interfaces.ServerCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyRequests {
    private Context context;

    public VolleyRequests(Context context) {
        this.context = context;
    }

    // Hands the server's "code.name" string to onSuccess; a failed call or an unreadable answer
    // goes to onFailure.
    public void checkVersion(String url, final ServerCallback callback) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String version;
                try {
                    // A body that is not JSON, or that lacks this key, throws here; the return
                    // keeps onSuccess from also firing.
                    version = new JSONObject(response).getString("GetVersionResult");
                } catch (JSONException e) {
                    callback.onFailure(e.getMessage());
                    return;
                }
                callback.onSuccess(version);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and error status codes arrive here and never reach the JSON
                // step.
                callback.onFailure(error.getMessage());
            }
        });
        // Adding the request to the queue sends it asynchronously; this method returns before any
        // answer.
        Volley.newRequestQueue(context).add(request);
    }
}
