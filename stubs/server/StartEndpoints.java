package server;

import app.common.ApiEndpoints;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Part of the stand-in of the app's server (AppServer): serves the files the app loads by plain GET
 * under the base URL: the images under
 * ApiEndpoints.imageBaseUrl (the referral image, a pushed message's image), kept in files/ beside
 * this file.
 */
final class StartEndpoints {
    /** The folder of the files served by GET, read from the project's base directory. */
    static final Path FILES = Paths.get(System.getProperty("user.dir"), "stubs", "server", "files");

    private StartEndpoints() {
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
