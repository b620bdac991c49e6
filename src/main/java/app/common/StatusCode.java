package app.common;

/**
 * Numeric status constants; each name carries its own value.
 */
public class StatusCode {
    public static final Integer statusCode72 = 72, statusCode73 = 73, statusCode201 = 201, statusCode202 = 202, statusCode216 = 216, statusCode217 = 217, statusCode271 = 271, statusCode272 = 272, statusCode273 = 273, statusCode277 = 277;
    /**
     * Service ids in the "auth"/"services" lists of the authorised-services answer.
     */
    public static final Integer utiServices = statusCode72, utiRegistration = statusCode73, utiCoupon = statusCode201;
}
