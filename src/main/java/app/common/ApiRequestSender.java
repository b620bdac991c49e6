/*
 * Sends one POST to a server address whose body is built from the caller's parameters, session
 * values and a stored password. The constructor only stores the context, address and parameter
 * map, and nothing is sent until sendRequest is called. Volley calls getParams when it writes the
 * request body, so AppUtils.commonToken and customerId are read at send time, not at construction.
 * The fields are gathered into one JSON object, and two form fields are sent: "data", the JSON
 * encrypted by AppUtils.encrypt, and "hash", a hash of the same plain JSON.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.ui.listeners.AppConstants;
import app.common.HashUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestSender {

    public Context context;
    public String url;
    public HashMap<String, String> params;

    /**
     * Queues the request and returns at once; any reply arrives later on the Volley listeners.
     */
    public void sendRequest() {
        RequestQueue requestQueue = VolleySingleton.getInstance(context.getApplicationContext()).createRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                try {
                    // Each incoming value is decrypted before it goes into the JSON, so callers
                    // pass values in the form AppUtils.encrypt produces.
                    for (String key : params.keySet()) {
                        jsonObject.put(key, AppUtils.decrypt(params.get(key)));
                    }
                    jsonObject.put("securityToken", AppConstants.securityToken);
                    // The password comes from the Google sign-in store's "pass" entry if present,
                    // otherwise from the login store's "password" entry, otherwise it is empty;
                    // both stored forms are encrypted, as saveLoginCredentials writes them.
                    String password;
                    SharedPreferences sharedPreferences = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
                    if (sharedPreferences.contains("pass")) {
                        String data = sharedPreferences.getString("pass", "");
                        password = AppUtils.decrypt(data);
                    } else {
                        sharedPreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                        if (sharedPreferences.contains("password")) {
                            String data = sharedPreferences.getString("password", "");
                            password = AppUtils.decrypt(data);
                        } else {
                            password = "";
                        }
                    }
                    jsonObject.put("password", password);
                    jsonObject.put("comman_token", AppUtils.commonToken);
                    jsonObject.put("customer_id", AppUtils.customerId);
                } catch (JSONException e) {
                    // A JSON failure is only logged, so whatever fields were put before it are
                    // still encrypted and sent.
                    e.printStackTrace();
                }

                // The hash covers the plain JSON text rather than the ciphertext, and both calls
                // must see the same string for the pair to correspond.
                String data = AppUtils.encrypt(jsonObject.toString());
                String hash = HashUtils.hash(jsonObject.toString());

                map.put("data", data);
                map.put("hash", hash);
                return map;
            }
        };

        // Sixty-second timeout with zero retries: on a timeout Volley does not resend, so the
        // server never receives this POST twice from here.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    public ApiRequestSender(Context context, String url, HashMap<String, String> params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

}
