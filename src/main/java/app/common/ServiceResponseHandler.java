package app.common;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * Handles the money transfer service reply, which lists the services already requested in the
 * same form as the service check: the listener is told whether DMT and AePS were requested.
 */
public class ServiceResponseHandler implements ResponseListener {

    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public ServiceStatusListener listener;
    public Boolean showProgress;

    public ServiceResponseHandler(Context context, Activity activity, String url, HashMap<String, String> params, ServiceStatusListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    public void onResponse(String response, boolean error) {
        // The reply is read exactly as a service check reply.
        new ServiceCheckRequest(context, activity, params, listener, showProgress).onResponse(response, error);
    }
}
