package app.common;

/**
 * Image folders of the server for avatars and thumbnails; callers append the file name.
 */
public class ServerUrls {
    /**
     * Both end with a slash, so a bare file name can be appended.
     */
    public static final String avatarUrl = ApiEndpoints.BASE_URL + "images/avatar/";
    public static final String thumbnailUrl = ApiEndpoints.BASE_URL + "images/thumbnail/";
}
