// Stand-in for the CarouselView library (com.github.jama5262:CarouselView)
// com.jama.carouselview.CarouselViewListener, which is not served here. Fills the view of one slide.
package com.jama.carouselview;

import android.view.View;

public interface CarouselViewListener {

    void onBindView(View view, int position);
}
