/*
 * Callback for ApiRequest; every error call passes an empty string as the response.
 */
package app.common;

public interface ResponseListener {
    void onResponse(String response, boolean error);
}
