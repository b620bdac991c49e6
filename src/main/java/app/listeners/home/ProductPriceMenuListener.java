/*
 * When an entry of a price popup menu is picked, looks up the CartItem at that entry's order and
 * shows its size, unit, original price and payable total in the given views. Price and discount
 * arrive as strings, and any that fail to parse count as zero. A positive discount is applied as a
 * percentage of the unit price and the rounded result is shown with the original beside it;
 * otherwise the discount row is hidden and the plain unit price becomes the total.
 */
package app.listeners.home;

import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennotro.ui.EcommerceFragmentNew;

import app.ecommerce.product.CartItem;

import app.common.HashUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class ProductPriceMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ArrayList items;
    public final TextView titleView;
    public final LinearLayout discountLayout;
    public final TextView discountView;
    public final TextView totalView;
    public ProductPriceMenuListener(EcommerceFragmentNew fragmentNew, ArrayList items, TextView titleView, LinearLayout discountLayout, TextView discountView, TextView total) {
        this.items = items;
        this.titleView = titleView;
        this.discountLayout = discountLayout;
        this.discountView = discountView;
        this.totalView = total;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Menu items must be added with order values equal to their index in items, or the wrong
        // row is shown or get throws IndexOutOfBoundsException.
        CartItem model = (CartItem) items.get(menuItem.getOrder());
        titleView.setText(model.size + " " + HashUtils.formatUnit(model.unitName));
        BigDecimal unitPrice, discount, difference;
        try {
            unitPrice = new BigDecimal(model.unitPrice);
        } catch (Exception e) {
            unitPrice = BigDecimal.ZERO;
        }
        try {
            discount = new BigDecimal(model.discount);
        } catch (Exception e) {
            discount = BigDecimal.ZERO;
        }
        // Only a strictly positive discount takes this branch; zero, negative and unparsable
        // values all fall to the else.
        if (discount.compareTo(BigDecimal.ZERO) == 1) {
            discountLayout.setVisibility(View.VISIBLE);
            discountView.setText(unitPrice.stripTrailingZeros().toPlainString());
            // price minus the percentage discount, rounded to a whole amount
            difference = discount.multiply(unitPrice).divide(new BigDecimal(100));
            // Dividing by 100 always terminates, so divide without a rounding mode cannot throw
            // above; e.g. unitPrice 250, discount 10 gives 25, then 225.
            difference = unitPrice.subtract(difference);
            // HALF_UP to whole units: unitPrice 99.5, discount 15 gives 14.925 off, 84.575, shown
            // as 85.
            difference = difference.setScale(0, RoundingMode.HALF_UP);
        } else {
            // INVISIBLE keeps the row's space, so the layout does not shift between discounted and
            // undiscounted entries.
            discountLayout.setVisibility(View.INVISIBLE);
            discountView.setText("0");
            // stripTrailingZeros turns 250.00 into 250, and toPlainString below prints 100 rather
            // than the 1E+2 scale form.
            difference = unitPrice.stripTrailingZeros();
        }
        totalView.setText(difference.toPlainString());
        return true;
    }
}
