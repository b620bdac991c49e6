package app.ui.listeners;

import app.common.ApiEndpoints;

/**
 * App-wide constants: the image and page addresses (all under the one server base URL of
 * ApiEndpoints), the AES key that AppUtils.encrypt/decrypt and the server share, and the
 * security token that every request envelope carries.
 */
public class AppConstants {

    // Image folders; callers append the file name the server sends.
    public static final String IMAGE_BASE_URL = ApiEndpoints.BASE_URL + "images/";
    /**
     * imageBaseUrl and IMAGE_URL are other names for IMAGE_BASE_URL, so changing it changes them
     * too.
     */
    public static final String imageBaseUrl = IMAGE_BASE_URL;
    public static final String IMAGE_URL = IMAGE_BASE_URL;
    public static final String bannerBaseUrl = IMAGE_BASE_URL + "banner/";
    public static final String SLIDER_IMAGE_URL = IMAGE_BASE_URL + "slider/";
    /**
     * Same address as SLIDER_IMAGE_URL.
     */
    public static final String SLIDER_IMAGE_PATH = SLIDER_IMAGE_URL;
    public static final String PROFILE_PHOTO_URL = IMAGE_BASE_URL + "profile/";
    /**
     * PROFILE_IMAGE_URL and PHOTO_BASE_URL both equal PROFILE_PHOTO_URL.
     */
    public static final String PROFILE_IMAGE_URL = PROFILE_PHOTO_URL;
    public static final String PHOTO_BASE_URL = PROFILE_PHOTO_URL;

    // Pages opened in the web view.
    public static final String TERMS_AND_CONDITIONS_URL = ApiEndpoints.BASE_URL + "terms";
    /**
     * Same address as TERMS_AND_CONDITIONS_URL.
     */
    public static final String termsUrl = TERMS_AND_CONDITIONS_URL;
    public static final String privacyPolicyUrl = ApiEndpoints.BASE_URL + "privacy-policy";

    // Prefix of the referral links the app builds.
    public static final String dynamicLinkDomain = ApiEndpoints.BASE_URL + "link";

    // AES/CBC key of the request envelope: 32 chars, so AES-256 (see AesKey.isValidKeyLength).
    public static final String secretKey = "Fn7rPatilRchg2020LocalAesKey#256";

    // Sent as "securityToken" in every request envelope.
    public static final String SECURITY_TOKEN = "fennotro-app-security-token";
    /**
     * Same token as SECURITY_TOKEN under a second name.
     */
    public static final String securityToken = SECURITY_TOKEN;
}
