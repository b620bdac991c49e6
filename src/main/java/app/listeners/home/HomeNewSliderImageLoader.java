/*
 * Binds each carousel page on the newer home fragment by loading the image at that position into
 * the page's slider image view.
 */
package app.listeners.home;

import android.view.View;
import android.widget.ImageView;

import com.fennotro.patil_recharge.R;
import com.fennotro.ui.HomeFragmentNew;

import com.jama.carouselview.CarouselViewListener;

import java.util.ArrayList;

import app.ui.listeners.AppConstants;

public class HomeNewSliderImageLoader implements CarouselViewListener {

    public final HomeFragmentNew fragment;
    /**
     * Raw list of image paths; each entry is appended to the base URL as a string.
     */
    public final ArrayList images;

    public HomeNewSliderImageLoader(HomeFragmentNew fragment, ArrayList images) {
        this.fragment = fragment;
        this.images = images;
    }

    @Override
    public void onBindView(View sliderView, int position) {
        ImageView sliderImage = sliderView.findViewById(R.id.slider_image);
        // A fresh ImageViewLoadTask per bind, as an AsyncTask can be executed only once; position
        // must stay below the list size.
        this.fragment.new ImageViewLoadTask(sliderImage).execute(AppConstants.IMAGE_BASE_URL + this.images.get(position));
    }
}
