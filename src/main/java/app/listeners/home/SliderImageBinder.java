/*
 * Binds each CarouselView page by finding its slider_image ImageView and starting the fragment's
 * ImageLoadTask on SLIDER_IMAGE_PATH joined with the items entry at that page's position.
 */
package app.listeners.home;

import android.view.View;
import android.widget.ImageView;

import com.fennotro.patil_recharge.R;
import com.fennotro.ui.HomeFragment;

import app.ui.listeners.AppConstants;

import java.util.ArrayList;

public class SliderImageBinder implements com.jama.carouselview.CarouselViewListener {
    public final HomeFragment fragment;
    public final ArrayList items;

    public SliderImageBinder(HomeFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onBindView(View view, int position) {
        ImageView imageView = view.findViewById(R.id.slider_image);
        // ImageLoadTask is an inner class, so it is created through the fragment instance; items
        // needs an entry for every page position.
        fragment.new ImageLoadTask(imageView).execute(AppConstants.SLIDER_IMAGE_PATH + items.get(position));
    }
}
