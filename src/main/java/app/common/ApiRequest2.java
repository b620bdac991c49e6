/*
 * Builds a multipart/form-data body by hand for Volley: getBody writes each text parameter, then
 * each file, as a part opened by a boundary line, and closes with the final delimiter. The
 * boundary is fixed per request object, and the same value appears in the content type and in
 * every delimiter.
 */
package app.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart POST: the text fields of getParams (the same encrypted data and hash envelope that
 * ApiRequest sends) go as form parts and the files of getFileParams as file parts. The listener
 * gets the raw NetworkResponse and decrypts its body itself.
 */
public abstract class ApiRequest2 extends Request<NetworkResponse> {

    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    /**
     * Set once at construction, so getBodyContentType and getBody agree on it however often Volley
     * calls them.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private final Response.Listener<NetworkResponse> listener;

    /**
     * The raw listener is stored as a NetworkResponse listener, so any listener passed must accept
     * that type.
     */
    @SuppressWarnings("unchecked")
    public ApiRequest2(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to upload, keyed by form field name. None by default.
     */
    public Map<String, FileUpload> getFileParams() {
        return new HashMap<>();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            Map<String, String> params = getParams();
            // Volley's default getParams returns null, which writes no text parts.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeTextPart(dos, entry.getKey(), entry.getValue());
                }
            }
            Map<String, FileUpload> files = getFileParams();
            if (files != null) {
                for (Map.Entry<String, FileUpload> entry : files.entrySet()) {
                    writeFilePart(dos, entry.getKey(), entry.getValue());
                }
            }
            // Example body with one field and boundary B: --B CRLF, Content-Disposition:
            // form-data; name="data" CRLF, CRLF, the value CRLF, then --B-- CRLF.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException is printed and the body becomes null.
        return null;
    }

    private void writeTextPart(DataOutputStream dos, String name, String value) throws IOException {
        dos.writeBytes(twoHyphens + boundary + lineEnd);
        // writeBytes writes the low byte of each char, while the value below is UTF-8 encoded.
        dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd);
        dos.writeBytes(lineEnd);
        // A null value is sent as an empty part.
        dos.write((value == null ? "" : value).getBytes("UTF-8"));
        dos.writeBytes(lineEnd);
    }

    private void writeFilePart(DataOutputStream dos, String name, FileUpload file) throws IOException {
        dos.writeBytes(twoHyphens + boundary + lineEnd);
        dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.name + "\"" + lineEnd);
        // The Content-Type header is left out when the MIME type is null or blank.
        if (file.mimeType != null && !file.mimeType.trim().isEmpty()) {
            dos.writeBytes("Content-Type: " + file.mimeType + lineEnd);
        }
        dos.writeBytes(lineEnd);
        dos.write(file.data);
        dos.writeBytes(lineEnd);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Passes the whole response through, with cache headers parsed from it.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
