/*
 * Holds a review exactly as the server sends it. The rating and date are parsed only when
 * ReviewAdapter binds the row.
 */
package app.ecommerce.product;

/**
 * One customer review of a product.
 */
public class ReviewItem {
    public String customerName;
    public String rating;
    public String reviewText;
    public String date;

    public ReviewItem(String customerName, String rating, String reviewText, String date) {
        this.customerName = customerName;
        this.rating = rating;
        this.reviewText = reviewText;
        this.date = date;
    }
}
