/*
 * Applies a variant chosen from a popup menu to a product card held by a ProductAdapter view
 * holder. It sets the variant id, the label, the price after discount, the discount badge and the
 * cart counter. It follows the same rules as the inline variant menu in ProductListAdapter. Menu
 * entries must be added with their list index as their order, since that index picks the variant.
 */
package app.ecommerce.product;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.ui.text.FormUtils;
import app.common.HashUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class VariantSelectListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * A raw list. Each element is cast to CartItem, so any other type throws ClassCastException.
     */
    public final ArrayList variants;
    public final ProductAdapter.ProductViewHolder holder;

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        CartItem variant = (CartItem) variants.get(menuItem.getOrder());
        holder.productDetailsId.setText(variant.detailsId);
        String variantName = variant.size + " " + HashUtils.formatUnit(variant.unitName);
        holder.variantText.setText(variantName);

        BigDecimal p;
        try {
            p = new BigDecimal(variant.unitPrice);
        } catch (Exception e) {
            p = BigDecimal.ZERO;
        }
        BigDecimal d;
        try {
            d = new BigDecimal(variant.discount);
        } catch (Exception e) {
            d = BigDecimal.ZERO;
        }

        // Only a positive discount shows the badge and the old price. A zero, negative or
        // unparseable discount takes the plain-price branch.
        if(d.compareTo(BigDecimal.ZERO) == 1) {
            holder.discountView.setVisibility(View.VISIBLE);
            holder.previousAmountLayout.setVisibility(View.VISIBLE);
            FormUtils.setStrippedDecimalText(p, holder.previousAmount);
            String discount = FormUtils.newBuilderWith("-").append(d.stripTrailingZeros().toPlainString()).append("%").toString();
            holder.discountText.setText(discount);

            // Price 80 with 25 off gives 80 - 20 = 60. Price 99 with 10 off gives 89.1, which
            // rounds half up to 89. Dividing by 100 always ends in a finite decimal.
            p = p.subtract(d.multiply(p).divide(new BigDecimal(100)));
            p = p.setScale(0, RoundingMode.HALF_UP);
        } else {
            holder.discountView.setVisibility(View.INVISIBLE);
            holder.previousAmountLayout.setVisibility(View.INVISIBLE);
            holder.previousAmount.setText("0");

            String discount = "-0%";
            holder.discountText.setText(discount);

            p = p.stripTrailingZeros();
        }
        // toPlainString keeps whole prices such as 200 from printing as 2E+2 after the trailing
        // zeros are stripped.
        String finalPrice = p.toPlainString();
        holder.amountText.setText(finalPrice);

        Integer quantity = 0;
        try {
            quantity = Integer.parseInt(variant.quantity);
        } catch (Exception e) {
            quantity = 0;
        }

        // A positive cart quantity shows the counter. Otherwise the add button shows, with the
        // counter preset to 1.
        if(quantity > 0) {
            holder.addToCartButton.setVisibility(View.INVISIBLE);
            holder.countLayout.setVisibility(View.VISIBLE);
            holder.countText.setText(quantity.toString());
        } else {
            holder.addToCartButton.setVisibility(View.VISIBLE);
            holder.countLayout.setVisibility(View.INVISIBLE);
            holder.countText.setText("1");
        }
        return true;
    }

    public VariantSelectListener(ProductAdapter adapter, ArrayList variants, ProductAdapter.ProductViewHolder holder) {
        this.variants = variants;
        this.holder = holder;
    }
}
