/*
 * Binds each carousel page on the ecommerce fragment by loading the image named at that page's
 * position into the page's image view.
 */
package app.listeners.home;

import android.view.View;
import android.widget.ImageView;

import com.fennotro.patil_recharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

import com.jama.carouselview.CarouselViewListener;

import java.util.ArrayList;

import app.ui.listeners.AppConstants;

public class EcommerceSliderImageLoader implements CarouselViewListener {

    public final EcommerceFragmentNew fragment;
    /**
     * Raw list of image paths; each entry is joined to the base URL by string concatenation.
     */
    public final ArrayList images;

    public EcommerceSliderImageLoader(EcommerceFragmentNew fragment, ArrayList images) {
        this.fragment = fragment;
        this.images = images;
    }

    @Override
    public void onBindView(View sliderView, int position) {
        ImageView sliderImage = sliderView.findViewById(R.id.sliderImage);
        // A new ImageTask is built for every bind because an AsyncTask instance runs only once;
        // position indexes images, so the carousel must not report more pages than the list holds.
        this.fragment.new ImageTask(sliderImage).execute(AppConstants.IMAGE_BASE_URL + this.images.get(position));
    }
}
