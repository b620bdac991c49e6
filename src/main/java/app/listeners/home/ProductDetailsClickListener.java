/*
 * Opens ProductDetailsActivity for a product whose id is held in a stored TextView, starting it
 * from the EcommerceFragmentNew that created the listener.
 */
package app.listeners.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ui.EcommerceFragmentNew;

import app.ui.text.FormUtils;

public class ProductDetailsClickListener implements View.OnClickListener {
    public final EcommerceFragmentNew fragment;
    /**
     * The TextView read on click; onClick's own view parameter shadows it, so the code must reach
     * it as this.view, not view.
     */
    public final TextView view;

    public ProductDetailsClickListener(EcommerceFragmentNew fragment, TextView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.requireContext(), ProductDetailsActivity.class);
        // puts the product id shown in the text view into the intent
        FormUtils.putTextViewExtra(this.view, intent, "ProductID");
        fragment.startActivity(intent);
    }
}
