package server;

import app.ui.listeners.AppConstants;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in of the app's server (AppServer): the KYC documents a profile update sends
 * (update_profile's multipart parts aadhar_file, aadhaar_back_file, pan_file and photo_file). The
 * stand-in keeps each file it got under target/server-uploads, names it in the member's account
 * (aadhaar_file, aadhaar_back_file, pan_file, photo_file, as customerDetails answers them) and
 * gives it back at the image URL the profile loads it from (AppConstants.imageBaseUrl + that name).
 */
final class KycDocuments {
    /** Suffix of the field under which a file part's bytes (ISO-8859-1 text) stand beside its file name. */
    static final String CONTENT = "/content";
    /** Where the kept files are written: the build's folder, so a clean clone starts with none. */
    static final Path FOLDER = Paths.get(System.getProperty("user.dir"), "target", "server-uploads");
    /** Each part the app sends and the account's key that names the kept file. */
    private static final String[][] PARTS = {{"aadhar_file", "aadhaar_file"}, {"aadhaar_back_file", "aadhaar_back_file"},
            {"pan_file", "pan_file"}, {"photo_file", "photo_file"}};

    private KycDocuments() {
    }

    /** Keeps the files among the request's fields as the member's documents. */
    static void keep(JSONObject fields, JSONObject account) throws JSONException {
        for (String[] part : PARTS) {
            String fileName = fields.optString(part[0], null), content = fields.optString(part[0] + CONTENT, null);
            if (content == null || fileName == null || !fileName.matches("[A-Za-z0-9_.-]+")) continue;
            String name = "uploads/" + account.getString("customer_id") + "/" + fileName;
            try {
                Files.createDirectories(FOLDER.resolve(name).getParent());
                Files.write(FOLDER.resolve(name), content.getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                throw new IllegalStateException("The stand-in could not keep " + name, e);
            }
            account.put(part[1], name);
        }
    }

    /**
     * The bytes of a kept file asked for at this path of the image URL, or null. The profile tab asks
     * for the photo under AppConstants.PROFILE_PHOTO_URL, where the same names are served.
     */
    static byte[] kept(String path) {
        String images = URI.create(AppConstants.imageBaseUrl).getPath(), profile = URI.create(AppConstants.PROFILE_PHOTO_URL).getPath();
        if (path.startsWith(profile)) path = images + path.substring(profile.length());
        if (!path.startsWith(images + "uploads/") || path.contains("..")) return null;
        try {
            Path file = FOLDER.resolve(path.substring(images.length()));
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
