/*
 * When a CountdownView reaches zero, hides the fragment's flashSaleLayout with GONE, so the layout
 * is removed from view and no longer takes space.
 */
package app.listeners.home;

import android.view.View;

import cn.iwgang.countdownview.CountdownView;

import com.fennotro.ui.EcommerceFragmentNew;

public class CountdownEndListener implements CountdownView.OnCountdownEndListener {
    public final EcommerceFragmentNew fragment;

    public CountdownEndListener(EcommerceFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEnd(CountdownView countdownView) {
        fragment.flashSaleLayout.setVisibility(View.GONE);
    }
}
