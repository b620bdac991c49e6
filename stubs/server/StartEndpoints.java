package server;

import app.common.ApiEndpoints;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in of the app's server (AppServer): the start and sign-in area. Answers
 * SUPPORT_INFO, the support contacts that the login screen and the support screen show before any
 * sign-in, and serves the files the app loads by plain GET under the base URL: the images under
 * ApiEndpoints.imageBaseUrl (the referral image, a pushed message's image), kept in files/ beside
 * this file.
 */
final class StartEndpoints {
    /** The folder of the files served by GET, read from the project's base directory. */
    static final Path FILES = Paths.get(System.getProperty("user.dir"), "stubs", "server", "files");

    private StartEndpoints() {
    }

    static void routes(AppServer server) {
        server.route(ApiEndpoints.SUPPORT_INFO, fields -> supportInfo(server));
    }

    /**
     * SUPPORT_INFO: customer care, sales, WhatsApp, the e-mails and the address. Asked before sign-in,
     * so no session is needed.
     */
    static String supportInfo(AppServer server) throws JSONException {
        JSONObject state = server.state(), info = new JSONObject(state.getJSONObject("support").toString());
        JSONObject more = state.getJSONObject("support_info");
        for (Iterator<String> keys = more.keys(); keys.hasNext(); ) {
            String key = keys.next();
            info.put(key, more.get(key));
        }
        return info.toString();
    }

    /** The bytes of the file at this path under the base URL (images/...), or null when there is none. */
    static byte[] file(String path) {
        String base = URI.create(ApiEndpoints.BASE_URL).getPath();
        if (!path.startsWith(base)) return null;
        Path file = FILES.resolve(path.substring(base.length())).normalize();
        if (!file.startsWith(FILES) || !Files.isRegularFile(file)) return null;
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            return null;
        }
    }

    static String type(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
    }
}
