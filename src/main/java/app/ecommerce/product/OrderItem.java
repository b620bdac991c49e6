/*
 * Holds one order-list row as strings; OrdersAdapter expects orderDate as yyyy-MM-dd and status as
 * a numeric code that OrderStatus recognizes.
 */
package app.ecommerce.product;

public class OrderItem {
    public String id;
    public String orderId;
    public String orderDate;
    public String status;
    public String totalPrice;

    public OrderItem(String id, String orderId, String orderDate, String status, String totalPrice) {
        this.id = id;
        this.orderId = orderId;
        this.orderDate = orderDate;
        this.status = status;
        this.totalPrice = totalPrice;
    }
}
