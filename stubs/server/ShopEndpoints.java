package server;

import app.common.ApiEndpoints;
import app.common.ApiUrls;
import app.common.ResponseCode;
import app.common.StatusCodes;
import app.ecommerce.product.ItemType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in of the app's server: the shop beyond browsing and the cart. It answers
 * HOME_DETAILS (the shop's banners), ORDER_COUNT, the product pages (PRODUCTS_URL, PRODUCT_DETAILS:
 * the core's page with the member's wishlist, the rating from the reviews and the flash sale),
 * REVIEWS, REVIEW_DETAILS, PRODUCT_RATING, SAVE_REVIEW, UPDATE_WISHLIST, WISHLIST_URL, SEARCH_URL,
 * DELIVERY_ADDRESSES, GET_ADDRESS, ADD_ADDRESS, UPDATE_ADDRESS, DELETE_ADDRESS, DELIVERY_CHARGES,
 * PLACE_ORDER, ORDERS, ORDER_DETAILS, TRACK_ORDER, CANCELLATION_CHARGES, CANCEL_ORDER and
 * RETURN_ORDER, from the state seeded under "shop_home", "flash_sale", "shop_settings", "stock",
 * "wishlists", "reviews", "delivery_addresses" and "orders". moveOrder stands in for the shop's
 * staff, who pack, hand over and deliver an order.
 */
public final class ShopEndpoints {
    /** The list type of the shop home's flash sale strip. */
    static final String FLASH_SALE = "flash_sale";
    /** Order states, as OrderStatus numbers them. */
    static final String PROCESSING = "1", DELIVERED = "4", CANCELLED = "5", RETURNED = "6";
    private static final int PAGE = 10;

    private ShopEndpoints() {
    }

    static void routes(AppServer server) {
        route(server, ApiUrls.HOME_DETAILS, ShopEndpoints::homeDetails);
        route(server, ApiUrls.ORDER_COUNT, ShopEndpoints::orderCount);
        route(server, ApiEndpoints.PRODUCTS_URL, ShopEndpoints::products);
        route(server, ApiEndpoints.PRODUCT_DETAILS, ShopEndpoints::products);
        route(server, ApiEndpoints.REVIEWS, ShopEndpoints::reviews);
        route(server, ApiEndpoints.REVIEW_DETAILS, ShopEndpoints::reviewDetails);
        route(server, ApiEndpoints.PRODUCT_RATING, ShopEndpoints::productRating);
        route(server, ApiEndpoints.SAVE_REVIEW, ShopEndpoints::saveReview);
        route(server, ApiUrls.UPDATE_WISHLIST, ShopEndpoints::updateWishlist);
        route(server, ApiUrls.WISHLIST_URL, ShopEndpoints::wishlist);
        route(server, ApiUrls.SEARCH_URL, ShopEndpoints::search);
        route(server, ApiUrls.DELIVERY_ADDRESSES, ShopEndpoints::deliveryAddresses);
        route(server, ApiUrls.GET_ADDRESS, ShopEndpoints::deliveryAddresses);
        route(server, ApiUrls.ADD_ADDRESS, ShopEndpoints::saveAddress);
        route(server, ApiUrls.UPDATE_ADDRESS, ShopEndpoints::saveAddress);
        route(server, ApiUrls.DELETE_ADDRESS, ShopEndpoints::deleteAddress);
        route(server, ApiUrls.DELIVERY_CHARGES, ShopEndpoints::deliveryCharges);
        route(server, ApiUrls.PLACE_ORDER, ShopEndpoints::placeOrder);
        route(server, ApiUrls.ORDERS, ShopEndpoints::orders);
        route(server, ApiUrls.ORDER_DETAILS, ShopEndpoints::orderDetails);
        route(server, ApiUrls.TRACK_ORDER, ShopEndpoints::trackOrder);
        route(server, ApiUrls.CANCELLATION_CHARGES, ShopEndpoints::cancellationCharges);
        route(server, ApiUrls.CANCEL_ORDER, ShopEndpoints::cancelOrder);
        route(server, ApiEndpoints.RETURN_ORDER, ShopEndpoints::returnOrder);
    }

    interface ShopHandler {
        String answer(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused;
    }

    private static void route(AppServer server, String url, ShopHandler handler) {
        server.route(url, fields -> handler.answer(server, fields));
    }

    // The shop home.

    /** HOME_DETAILS: the shop's banner images. */
    static String homeDetails(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        return new JSONObject().put("sliders", server.state().getJSONObject("shop_home").getJSONArray("sliders")).toString();
    }

    /** ORDER_COUNT (type, status): "CART" counts the lines of the member's cart; CountType.ORDERS the orders of a tab (OrdersActivity's status 1 pending, 2 delivered, 3 cancelled). */
    static String orderCount(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        int count = 0;
        if (fields.optString("type").equals("CART")) {
            JSONArray carts = server.state().getJSONArray("carts");
            for (int i = 0; i < carts.length(); i++) if (carts.getJSONObject(i).getString("customer_id").equals(customerId)) count++;
        } else {
            for (JSONObject order : orders(server, customerId)) if (tab(order).equals(fields.optString("status"))) count++;
        }
        return new JSONObject().put("count", String.valueOf(count)).toString();
    }

    /**
     * PRODUCTS_URL, GET_PRODUCTS and PRODUCT_DETAILS (type, id, offset): the core's page of products,
     * each marked as in the member's wishlist or not and rated by the average of its reviews; the
     * flash sale's list (type "flash_sale") has its products and the sale's window of today.
     */
    static String products(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        JSONObject answer;
        if (fields.optString("type").equals(FLASH_SALE)) {
            JSONObject sale = server.state().getJSONObject("flash_sale");
            JSONArray page = new JSONArray(), ids = sale.getJSONArray("products");
            for (int i = 0; i < ids.length(); i++) page.put(product(server, fields, ids.getString(i)));
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            answer = new JSONObject().put("products", page).put("flash", new JSONObject().put("status", sale.getString("status"))
                    .put("time", today + " " + sale.getString("from")).put("end_time", today + " " + sale.getString("to")));
        } else {
            answer = new JSONObject(server.shopProducts(fields));
        }
        JSONArray products = answer.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            String productId = product.getString("product_id");
            product.put("in_wishlist", wishlistEntry(server, customerId, productId) < 0 ? "0" : "1");
            BigDecimal rating = rating(server, productId);
            if (rating != null) product.put("rating", rating.toPlainString());
        }
        return answer.toString();
    }

    /** One product as the core's product page gives it, or null. */
    static Object product(AppServer server, JSONObject fields, String productId) throws JSONException, AppServer.Refused {
        JSONObject one = new JSONObject(fields.toString()).put("type", ItemType.PRODUCT.toString()).put("id", productId).put("offset", "0");
        return new JSONObject(server.shopProducts(one)).getJSONArray("products").opt(0);
    }

    // Reviews and ratings.

    /** The average rating of the product's reviews, to one decimal, or null when it has none. */
    static BigDecimal rating(AppServer server, String productId) throws JSONException {
        BigDecimal sum = BigDecimal.ZERO;
        int count = 0;
        JSONArray reviews = server.state().getJSONArray("reviews");
        for (int i = 0; i < reviews.length(); i++) {
            if (!reviews.getJSONObject(i).getString("product_id").equals(productId)) continue;
            sum = sum.add(AppServer.amount(reviews.getJSONObject(i).getString("rating")));
            count++;
        }
        return count == 0 ? null : sum.divide(BigDecimal.valueOf(count), 1, RoundingMode.HALF_UP);
    }

    /** REVIEWS (product_id, offset): a page of the product's reviews, newest first. */
    static String reviews(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONArray reviews = server.state().getJSONArray("reviews"), page = new JSONArray();
        java.util.List<JSONObject> found = new java.util.ArrayList<>();
        for (int i = 0; i < reviews.length(); i++) {
            if (reviews.getJSONObject(i).getString("product_id").equals(fields.optString("product_id"))) found.add(reviews.getJSONObject(i));
        }
        found.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        int offset = Math.max(0, AppServer.amount(fields.optString("offset")).intValue());
        for (int i = offset; i < found.size() && i < offset + PAGE; i++) {
            JSONObject review = found.get(i);
            page.put(new JSONObject().put("customer_name", review.getString("customer_name")).put("rating", review.getString("rating"))
                    .put("review", review.getString("review")).put("date", review.getString("date")));
        }
        return new JSONObject().put("reviews", page).toString();
    }

    /** REVIEW_DETAILS (type, product_id): how many reviews the product has. */
    static String reviewDetails(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        int count = 0;
        JSONArray reviews = server.state().getJSONArray("reviews");
        for (int i = 0; i < reviews.length(); i++) if (reviews.getJSONObject(i).getString("product_id").equals(fields.optString("product_id"))) count++;
        return new JSONObject().put("count", String.valueOf(count)).toString();
    }

    /** PRODUCT_RATING (product_id): the member's own rating and review of the product; "1" when there is none. */
    static String productRating(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject review = ownReview(server, server.session(fields).getString("customer_id"), fields.optString("product_id"));
        if (review == null) return ResponseCode.SUCCESS.toString();
        return new JSONObject().put("rating", review.getString("rating")).put("review", review.getString("review"))
                .put("rating_id", review.getString("rating_id")).toString();
    }

    static JSONObject ownReview(AppServer server, String customerId, String productId) throws JSONException {
        JSONArray reviews = server.state().getJSONArray("reviews");
        for (int i = 0; i < reviews.length(); i++) {
            JSONObject review = reviews.getJSONObject(i);
            if (review.getString("customer_id").equals(customerId) && review.getString("product_id").equals(productId)) return review;
        }
        return null;
    }

    /**
     * SAVE_REVIEW (product_id, rating_id, rating, review): a rating of 1 to 5 with a text. The member's
     * own review (rating_id) is changed; a new one is taken only from a member who has had the product
     * delivered. responseCode27 when saved, else responseCode35.
     */
    static String saveReview(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        String customerId = account.getString("customer_id"), productId = fields.optString("product_id"), text = fields.optString("review").trim();
        BigDecimal rating = AppServer.amount(fields.optString("rating"));
        JSONObject review = ownReview(server, customerId, productId);
        boolean delivered = false;
        for (JSONObject order : orders(server, customerId)) {
            if (!order.getString("order_status").equals(DELIVERED) && !order.getString("order_status").equals(RETURNED)) continue;
            JSONArray lines = order.getJSONArray("order_details");
            for (int i = 0; i < lines.length(); i++) delivered |= productId.equals(productId(server, lines.getJSONObject(i)));
        }
        if (rating.compareTo(BigDecimal.ONE) < 0 || rating.compareTo(BigDecimal.valueOf(5)) > 0 || text.isEmpty()
                || (review == null && !delivered) || (review != null && !fields.optString("rating_id").isEmpty() && !review.getString("rating_id").equals(fields.optString("rating_id")))) {
            return ResponseCode.responseCode35.toString();
        }
        if (review == null) {
            JSONArray reviews = server.state().getJSONArray("reviews");
            review = new JSONObject().put("rating_id", String.valueOf(reviews.length() + 1)).put("product_id", productId)
                    .put("customer_id", customerId).put("customer_name", account.getString("name"));
            reviews.put(review);
        }
        review.put("rating", rating.stripTrailingZeros().toPlainString()).put("review", text).put("date", AppServer.now());
        return ResponseCode.responseCode27.toString();
    }

    // The wishlist and the search.

    /** The index of the product in the member's wishlist, or -1. */
    static int wishlistEntry(AppServer server, String customerId, String productId) throws JSONException {
        JSONArray wishlists = server.state().getJSONArray("wishlists");
        for (int i = 0; i < wishlists.length(); i++) {
            JSONObject entry = wishlists.getJSONObject(i);
            if (entry.getString("customer_id").equals(customerId) && entry.getString("product_id").equals(productId)) return i;
        }
        return -1;
    }

    /** UPDATE_WISHLIST (product_id, action 1 add, 0 remove): "1" when done, "0" for an unknown product or action. */
    static String updateWishlist(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id"), productId = fields.optString("product_id");
        String action = fields.optString("action");
        if (server.item("products", "product_id", productId) == null || !(action.equals("1") || action.equals("0"))) return ResponseCode.FAILURE.toString();
        int entry = wishlistEntry(server, customerId, productId);
        if (action.equals("1") && entry < 0) server.state().getJSONArray("wishlists").put(new JSONObject().put("customer_id", customerId).put("product_id", productId));
        if (action.equals("0") && entry >= 0) server.state().getJSONArray("wishlists").remove(entry);
        return ResponseCode.SUCCESS.toString();
    }

    /** WISHLIST_URL: the member's wishlisted products, as the product pages give them. */
    static String wishlist(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        JSONArray wishlists = server.state().getJSONArray("wishlists"), page = new JSONArray();
        for (int i = 0; i < wishlists.length(); i++) {
            if (wishlists.getJSONObject(i).getString("customer_id").equals(customerId)) page.put(product(server, fields, wishlists.getJSONObject(i).getString("product_id")));
        }
        JSONObject answer = new JSONObject().put("products", page);
        for (int i = 0; i < page.length(); i++) {
            JSONObject product = page.getJSONObject(i);
            product.put("in_wishlist", "1");
            BigDecimal rating = rating(server, product.getString("product_id"));
            if (rating != null) product.put("rating", rating.toPlainString());
        }
        return answer.toString();
    }

    /** SEARCH_URL (string): the categories, sub-categories, brands and products whose names hold the text, ten at most. */
    static String search(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        String text = fields.optString("string").trim().toLowerCase();
        JSONArray found = new JSONArray();
        String[][] lists = {{"categories", "category", "CATEGORY"}, {"sub_categories", "sub_category", "SUBCATEGORY"},
                {"brands", "brand", "BRAND"}, {"products", "product", "PRODUCT"}};
        for (String[] list : lists) {
            JSONArray items = server.state().getJSONArray(list[0]);
            for (int i = 0; i < items.length() && text.length() >= 3 && found.length() < PAGE; i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getString(list[1] + "_name").toLowerCase().contains(text)) {
                    found.put(new JSONObject().put("id", item.getString(list[1] + "_id")).put("name", item.getString(list[1] + "_name")).put("type", list[2]));
                }
            }
        }
        return found.toString();
    }

    // Delivery addresses.

    /** DELIVERY_ADDRESSES and GET_ADDRESS: the member's own address ("default_address") and the saved delivery addresses. */
    static String deliveryAddresses(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        JSONObject own = new JSONObject().put("first_name", AppServer.namePart(account, 0)).put("last_name", AppServer.namePart(account, 2))
                .put("mobile", account.getString("mobile"));
        for (String key : new String[]{"address", "village", "taluka", "district", "state", "pincode"}) own.put(key, account.optString(key));
        JSONArray saved = new JSONArray(), addresses = server.state().getJSONArray("delivery_addresses");
        for (int i = 0; i < addresses.length(); i++) {
            if (!addresses.getJSONObject(i).getString("customer_id").equals(account.getString("customer_id"))) continue;
            JSONObject address = new JSONObject(addresses.getJSONObject(i).toString());
            address.remove("customer_id");
            saved.put(address);
        }
        return new JSONObject().put("default_address", own).put("address", saved).toString();
    }

    /**
     * ADD_ADDRESS and UPDATE_ADDRESS (address_id for an update; name, mobile_number, address, city,
     * district, state, pincode): every field given, a 10-digit mobile number and a 6-digit pincode.
     * "1" when saved, "0" when refused or the address is not the member's.
     */
    static String saveAddress(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        String[] keys = {"name", "mobile_number", "address", "city", "district", "state", "pincode"};
        for (String key : keys) if (fields.optString(key).trim().isEmpty()) return ResponseCode.FAILURE.toString();
        if (!fields.optString("mobile_number").matches("[0-9]{10}") || !fields.optString("pincode").matches("[0-9]{6}")) return ResponseCode.FAILURE.toString();
        JSONArray addresses = server.state().getJSONArray("delivery_addresses");
        JSONObject address;
        if (fields.has("address_id")) {
            address = ownAddress(server, customerId, fields.optString("address_id"));
            if (address == null) return ResponseCode.FAILURE.toString();
        } else {
            int lastId = 0;
            for (int i = 0; i < addresses.length(); i++) lastId = Math.max(lastId, Integer.parseInt(addresses.getJSONObject(i).getString("address_id")));
            address = new JSONObject().put("address_id", String.valueOf(lastId + 1)).put("customer_id", customerId);
            addresses.put(address);
        }
        for (String key : keys) address.put(key, fields.optString(key).trim());
        return ResponseCode.SUCCESS.toString();
    }

    static JSONObject ownAddress(AppServer server, String customerId, String addressId) throws JSONException {
        JSONObject address = server.item("delivery_addresses", "address_id", addressId);
        return address != null && address.getString("customer_id").equals(customerId) ? address : null;
    }

    /** DELETE_ADDRESS (address_id): ADDRESS_DELETED, or ADDRESS_DELETE_FAILED for an address that is not the member's. */
    static String deleteAddress(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        JSONArray addresses = server.state().getJSONArray("delivery_addresses");
        JSONObject address = ownAddress(server, customerId, fields.optString("address_id"));
        for (int i = 0; address != null && i < addresses.length(); i++) {
            if (addresses.getJSONObject(i) == address) {
                addresses.remove(i);
                return ResponseCode.ADDRESS_DELETED.toString();
            }
        }
        return ResponseCode.ADDRESS_DELETE_FAILED.toString();
    }

    // Checkout.

    /** The price of one unit of the variant as the shop sells it: less its discount, rounded to a whole rupee. */
    static BigDecimal unitPrice(JSONObject variant) throws JSONException {
        BigDecimal price = new BigDecimal(variant.getString("unit_price")), discount = AppServer.amount(variant.getString("discount"));
        return discount.signum() > 0 ? price.subtract(discount.multiply(price).divide(BigDecimal.valueOf(100))).setScale(0, RoundingMode.HALF_UP) : price;
    }

    static JSONObject variant(AppServer server, String productDetailsId) throws JSONException {
        JSONObject product = server.productOfVariant(productDetailsId);
        JSONArray variants = product == null ? new JSONArray() : product.getJSONArray("varients");
        for (int i = 0; i < variants.length(); i++) {
            if (variants.getJSONObject(i).getString("product_details_id").equals(productDetailsId)) return variants.getJSONObject(i);
        }
        return null;
    }

    static String productId(AppServer server, JSONObject line) throws JSONException {
        JSONObject product = server.productOfVariant(line.getString("product_details_id"));
        return product == null ? null : product.getString("product_id");
    }

    /** The delivery charge of an order of this amount: nothing from the free-delivery amount on. */
    static BigDecimal deliveryCharge(AppServer server, BigDecimal amount) throws JSONException {
        JSONObject settings = server.state().getJSONObject("shop_settings");
        return amount.compareTo(new BigDecimal(settings.getString("free_delivery_above"))) >= 0 ? BigDecimal.ZERO : new BigDecimal(settings.getString("delivery_charge"));
    }

    /**
     * DELIVERY_CHARGES (amount, or pincode for the member's cart): the delivery charge as a bare
     * number; "2" for a pincode that is no pincode.
     */
    static String deliveryCharges(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        BigDecimal amount = BigDecimal.ZERO;
        if (fields.has("amount")) {
            amount = AppServer.amount(fields.optString("amount"));
        } else {
            if (!fields.optString("pincode").matches("[0-9]{6}")) return ResponseCode.responseCode2.toString();
            JSONArray carts = server.state().getJSONArray("carts");
            for (int i = 0; i < carts.length(); i++) {
                JSONObject line = carts.getJSONObject(i);
                if (!line.getString("customer_id").equals(customerId)) continue;
                amount = amount.add(unitPrice(variant(server, line.getString("product_details_id"))).multiply(new BigDecimal(line.getString("quantity"))));
            }
        }
        return deliveryCharge(server, amount).toPlainString();
    }

    /**
     * PLACE_ORDER (order_type, payment_type, total_amount, delivery_charges, the address fields,
     * order_details_list, and for the gateway razorpay_payment_details and payment_id): the lines must
     * be the member's cart at the shop's prices, in stock, and the total their sum with the delivery
     * charge. Paid from the wallet (payment type 2, ActionKinds.KIND_SECONDARY) the balance is checked
     * and debited; by the gateway (1) the paid gateway order of that amount must be named; cash on
     * delivery (3) only where the shop takes it. The order is recorded as processing, the stock
     * taken and the cart emptied of its lines. responseCode34 when placed; responseCode35 for wrong
     * lines, stock or totals, responseCode80 for a low balance, responseCode82 for an unverified
     * payment, responseCode79 for a payment type the shop doesn't take.
     */
    static String placeOrder(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields), settings = server.state().getJSONObject("shop_settings");
        String customerId = account.getString("customer_id"), paymentType = fields.optString("payment_type");
        for (String key : new String[]{"name", "mobile_number", "address", "city", "district", "state", "pincode"}) {
            if (fields.optString(key).trim().isEmpty()) return ResponseCode.responseCode35.toString();
        }
        JSONArray lines;
        try {
            lines = new JSONArray(fields.optString("order_details_list"));
        } catch (JSONException e) {
            return ResponseCode.responseCode35.toString();
        }
        BigDecimal products = BigDecimal.ZERO, discount = BigDecimal.ZERO;
        JSONObject stock = server.state().getJSONObject("stock");
        JSONArray details = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            String productDetailsId = line.optString("product_details_id");
            JSONObject variant = variant(server, productDetailsId), cartLine = server.cartLine(customerId, productDetailsId);
            if (variant == null || cartLine == null || !cartLine.getString("quantity").equals(line.optString("quantity"))
                    || Integer.parseInt(cartLine.getString("quantity")) > Integer.parseInt(stock.optString(productDetailsId, "0"))) {
                return ResponseCode.responseCode35.toString();
            }
            BigDecimal quantity = new BigDecimal(cartLine.getString("quantity")), total = unitPrice(variant).multiply(quantity);
            if (total.compareTo(AppServer.amount(line.optString("total_amount"))) != 0) return ResponseCode.responseCode35.toString();
            products = products.add(total);
            discount = discount.add(new BigDecimal(variant.getString("unit_price")).multiply(quantity).subtract(total));
            JSONObject detail = new JSONObject(line.toString()).put("order_details_id", String.valueOf(i + 1)).put("unit_price", variant.getString("unit_price"))
                    .put("discount_rate", variant.getString("discount")).put("is_returned", "0");
            details.put(detail);
        }
        BigDecimal charge = deliveryCharge(server, products), total = products.add(charge);
        if (lines.length() == 0 || total.compareTo(AppServer.amount(fields.optString("total_amount"))) != 0) return ResponseCode.responseCode35.toString();

        String paymentStatus = "1";
        if (paymentType.equals("2")) {
            BigDecimal balance = new BigDecimal(account.getString("wallet_balance"));
            if (balance.compareTo(total) < 0) return ResponseCode.responseCode80.toString();
            account.put("wallet_balance", balance.subtract(total).setScale(2).toPlainString());
        } else if (paymentType.equals("1")) {
            JSONObject paid = gatewayPayment(server, customerId, fields, total);
            if (paid == null) return ResponseCode.responseCode82.toString();
        } else if (paymentType.equals("3") && settings.getString("cash_on_delivery").equals("1")) {
            paymentStatus = "0";
        } else {
            return ResponseCode.responseCode79.toString();
        }

        JSONArray orders = server.state().getJSONArray("orders");
        String orderId = String.valueOf(orders.length() + 1), date = AppServer.now();
        JSONObject order = new JSONObject().put("order_id", orderId).put("order_number", "ORD" + (1000 + orders.length() + 1)).put("customer_id", customerId)
                .put("order_date", date).put("expected_delivery_date", later(date, Integer.parseInt(settings.getString("delivery_days"))))
                .put("order_type", fields.optString("order_type")).put("payment_type", paymentType).put("payment_status", paymentStatus)
                .put("order_status", PROCESSING).put("total_product_amount", products.setScale(2).toPlainString()).put("delivery_charges", charge.setScale(2).toPlainString())
                .put("total_discount", discount.setScale(2).toPlainString()).put("total_amount", total.setScale(2).toPlainString())
                .put("history", new JSONArray().put(new JSONObject().put("order_status", PROCESSING).put("status_date", date)))
                .put("order_details", details);
        for (String key : new String[]{"name", "mobile_number", "address", "city", "district", "state", "pincode"}) order.put(key, fields.optString(key).trim());
        orders.put(order);
        for (int i = 0; i < details.length(); i++) {
            String productDetailsId = details.getJSONObject(i).getString("product_details_id");
            stock.put(productDetailsId, String.valueOf(Integer.parseInt(stock.getString(productDetailsId)) - Integer.parseInt(details.getJSONObject(i).getString("quantity"))));
            server.removeCartLine(customerId, productDetailsId);
        }
        if (paymentType.equals("2")) server.record(account, StatusCodes.SHOPPING_PAYMENT, total.negate(), "Shop order " + order.getString("order_number"), null);
        return ResponseCode.responseCode34.toString();
    }

    /**
     * The member's gateway order that the app names (payment_id, and razorpay_order_id in
     * razorpay_payment_details, with the gateway's payment id and signature), made for this amount and
     * not yet used; it is marked paid. Null when there is none.
     */
    static JSONObject gatewayPayment(AppServer server, String customerId, JSONObject fields, BigDecimal total) throws JSONException {
        JSONObject payment;
        try {
            payment = new JSONObject(fields.optString("razorpay_payment_details"));
        } catch (JSONException e) {
            return null;
        }
        JSONArray orders = server.state().optJSONArray("payment_orders");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getString("payment_id").equals(fields.optString("payment_id")) && order.getString("order_id").equals(payment.optString("razorpay_order_id"))
                    && order.getString("customer_id").equals(customerId) && order.getString("status").equals("created")
                    && new BigDecimal(order.getString("amount")).compareTo(total) == 0
                    && !payment.optString("razorpay_payment_id").isEmpty() && !payment.optString("razorpay_signature").isEmpty()) {
                return order.put("status", "paid").put("gateway_payment_id", payment.getString("razorpay_payment_id"));
            }
        }
        return null;
    }

    // Orders.

    /** The member's orders, newest first. */
    static java.util.List<JSONObject> orders(AppServer server, String customerId) throws JSONException {
        java.util.List<JSONObject> found = new java.util.ArrayList<>();
        JSONArray orders = server.state().getJSONArray("orders");
        for (int i = orders.length() - 1; i >= 0; i--) {
            if (orders.getJSONObject(i).getString("customer_id").equals(customerId)) found.add(orders.getJSONObject(i));
        }
        return found;
    }

    /** The orders tab an order shows under: 1 pending (processing, packaged, picked up), 2 delivered (or returned), 3 cancelled. */
    static String tab(JSONObject order) throws JSONException {
        String status = order.getString("order_status");
        return status.equals(CANCELLED) ? "3" : status.equals(DELIVERED) || status.equals(RETURNED) ? "2" : "1";
    }

    static JSONObject ownOrder(AppServer server, String customerId, String orderId) throws JSONException {
        JSONObject order = server.item("orders", "order_id", orderId);
        return order != null && order.getString("customer_id").equals(customerId) ? order : null;
    }

    /** ORDERS (status tab, offset): a page of the member's orders of that tab, newest first. */
    static String orders(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        JSONArray page = new JSONArray();
        int offset = Math.max(0, AppServer.amount(fields.optString("offset")).intValue()), index = 0;
        for (JSONObject order : orders(server, customerId)) {
            if (!tab(order).equals(fields.optString("status")) || index++ < offset || page.length() >= PAGE) continue;
            page.put(new JSONObject().put("order_id", order.getString("order_id")).put("order_number", order.getString("order_number"))
                    .put("order_date", order.getString("order_date")).put("order_status", order.getString("order_status"))
                    .put("total_amount", order.getString("total_amount")));
        }
        return page.toString();
    }

    /** ORDER_DETAILS (order_id): the member's order ("order") and its lines with their products ("order_details"). */
    static String orderDetails(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        JSONObject order = ownOrder(server, customerId, fields.optString("order_id"));
        if (order == null) return ResponseCode.responseCode35.toString();
        JSONObject shown = new JSONObject(order.toString());
        shown.remove("history");
        shown.remove("order_details");
        shown.remove("customer_id");
        shown.remove("refund_amount");
        JSONArray lines = order.getJSONArray("order_details"), details = new JSONArray();
        JSONArray returnable = server.state().getJSONObject("shop_settings").getJSONArray("returnable_categories");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = new JSONObject(lines.getJSONObject(i).toString());
            JSONObject product = server.productOfVariant(line.getString("product_details_id")), variant = variant(server, line.getString("product_details_id"));
            line.put("product_id", product.getString("product_id")).put("product_name", product.getString("product_name")).put("image", product.getString("image"))
                    .put("size", variant.getString("size")).put("measurement_unit", variant.getString("measurement_unit")).put("unit_name", variant.getString("unit_name"))
                    .put("is_product_returnable", has(returnable, product.getString("category_id")) ? "1" : "0");
            details.put(line);
        }
        return new JSONObject().put("order", shown).put("order_details", details).toString();
    }

    /** TRACK_ORDER (order_id): the member's order's steps, each state with the time it was reached. */
    static String trackOrder(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject order = ownOrder(server, server.session(fields).getString("customer_id"), fields.optString("order_id"));
        return order == null ? new JSONArray().toString() : order.getJSONArray("history").toString();
    }

    /** CANCELLATION_CHARGES: what the shop keeps of a cancelled order ("1": nothing). */
    static String cancellationCharges(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject settings = server.state().getJSONObject("shop_settings");
        if (AppServer.amount(settings.getString("cancellation_charges")).signum() == 0) return ResponseCode.SUCCESS.toString();
        return new JSONObject().put("charges", settings.getString("cancellation_charges")).put("is_flat_percent", settings.getString("is_flat_percent")).toString();
    }

    /**
     * CANCEL_ORDER (order_id): only the member's order that is still processing. It is cancelled and
     * its stock put back; a paid order is refunded to the wallet less the cancellation charges.
     * responseCode27 when cancelled, else responseCode35.
     */
    static String cancelOrder(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields), settings = server.state().getJSONObject("shop_settings");
        JSONObject order = ownOrder(server, account.getString("customer_id"), fields.optString("order_id"));
        if (order == null || !order.getString("order_status").equals(PROCESSING)) return ResponseCode.responseCode35.toString();
        moveTo(order, CANCELLED);
        JSONObject stock = server.state().getJSONObject("stock");
        JSONArray lines = order.getJSONArray("order_details");
        for (int i = 0; i < lines.length(); i++) {
            String productDetailsId = lines.getJSONObject(i).getString("product_details_id");
            stock.put(productDetailsId, String.valueOf(Integer.parseInt(stock.getString(productDetailsId)) + Integer.parseInt(lines.getJSONObject(i).getString("quantity"))));
        }
        if (order.getString("payment_status").equals("1")) {
            BigDecimal total = new BigDecimal(order.getString("total_amount")), charges = new BigDecimal(settings.getString("cancellation_charges"));
            if (settings.getString("is_flat_percent").equals("1")) charges = total.multiply(charges).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            BigDecimal refund = total.subtract(charges).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
            account.put("wallet_balance", new BigDecimal(account.getString("wallet_balance")).add(refund).setScale(2).toPlainString());
            server.record(account, StatusCodes.REFUND, refund, "Refund of cancelled order " + order.getString("order_number"), null);
            order.put("refund_amount", refund.toPlainString());
        }
        return ResponseCode.responseCode27.toString();
    }

    /**
     * RETURN_ORDER (order_id, product_details_id, reason, amount): a line of the member's delivered
     * order, of a returnable product, within the return days after delivery, for the line's amount.
     * The line is marked returned (the order too once all its lines are) and the return recorded.
     * responseCode27 when taken; "3" already returned, "4" too late, "5" not delivered, else responseCode35.
     */
    static String returnOrder(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        JSONObject order = ownOrder(server, customerId, fields.optString("order_id")), settings = server.state().getJSONObject("shop_settings");
        if (order == null || fields.optString("reason").trim().isEmpty()) return ResponseCode.responseCode35.toString();
        if (!order.getString("order_status").equals(DELIVERED)) return "5";
        JSONObject line = null;
        JSONArray lines = order.getJSONArray("order_details");
        for (int i = 0; i < lines.length(); i++) if (lines.getJSONObject(i).getString("product_details_id").equals(fields.optString("product_details_id"))) line = lines.getJSONObject(i);
        if (line == null) return ResponseCode.responseCode35.toString();
        if (line.getString("is_returned").equals("1")) return "3";
        String delivered = "";
        JSONArray history = order.getJSONArray("history");
        for (int i = 0; i < history.length(); i++) if (history.getJSONObject(i).getString("order_status").equals(DELIVERED)) delivered = history.getJSONObject(i).getString("status_date");
        if (AppServer.now().compareTo(later(delivered, Integer.parseInt(settings.getString("return_days")))) > 0) return "4";
        String categoryId = server.productOfVariant(line.getString("product_details_id")).getString("category_id");
        if (!has(settings.getJSONArray("returnable_categories"), categoryId)
                || AppServer.amount(fields.optString("amount")).compareTo(AppServer.amount(line.getString("total_amount"))) != 0) {
            return ResponseCode.responseCode35.toString();
        }
        line.put("is_returned", "1");
        if (!server.state().has("returns")) server.state().put("returns", new JSONArray());
        server.state().getJSONArray("returns").put(new JSONObject().put("order_id", order.getString("order_id")).put("product_details_id", line.getString("product_details_id"))
                .put("reason", fields.optString("reason").trim()).put("amount", line.getString("total_amount")).put("date", AppServer.now()).put("status", "requested"));
        boolean all = true;
        for (int i = 0; i < lines.length(); i++) all &= lines.getJSONObject(i).getString("is_returned").equals("1");
        if (all) moveTo(order, RETURNED);
        return ResponseCode.responseCode27.toString();
    }

    /**
     * Stands in for the shop's staff: moves the order with this number one step on, from processing
     * to packaged, picked up and delivered, recording when. Tests call it; nothing in the app does.
     */
    public static void moveOrder(AppServer server, String orderNumber) {
        synchronized (server) {
            try {
                JSONObject order = server.item("orders", "order_number", orderNumber);
                int status = Integer.parseInt(order.getString("order_status"));
                if (status < Integer.parseInt(DELIVERED)) moveTo(order, String.valueOf(status + 1));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void moveTo(JSONObject order, String status) throws JSONException {
        order.put("order_status", status);
        order.getJSONArray("history").put(new JSONObject().put("order_status", status).put("status_date", AppServer.now()));
    }

    static boolean has(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) if (values.getString(i).equals(value)) return true;
        return false;
    }

    /** The time this many days after the given one ("yyyy-MM-dd HH:mm:ss"). */
    static String later(String date, int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return format.format(new Date(format.parse(date).getTime() + days * 24L * 60 * 60 * 1000));
        } catch (ParseException e) {
            return date;
        }
    }
}
