/*
 * Supplies images for HTML that is rendered into a TextView. Each image source gets an empty
 * drawable at once, and Picasso loads the bitmap into that drawable later. When the bitmap
 * arrives, the drawable sizes itself to the image. The TextView's text is then set again so that
 * the layout makes room for the image. Until then the drawable paints nothing.
 */
package app.ecommerce.product;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.fennotro.patil_recharge.R;

public class HtmlImageGetter implements Html.ImageGetter {

    public Context context;
    public TextView textView = null;

    @Override
    public Drawable getDrawable(String url) {

        // The drawable is returned before loading finishes, with empty bounds, so no space is
        // reserved for it yet.
        UrlImageDrawable urlDrawable = new UrlImageDrawable();

        // get the actual source
        com.squareup.picasso.RequestCreator requestCreator = com.squareup.picasso.Picasso.get().load(url);

        requestCreator.placeholder(R.drawable.image_placeholder);
        // Loading runs asynchronously, and the result comes back through the drawable's Target
        // callbacks.
        requestCreator.into(urlDrawable);

        // return the drawable that receives the image from the src tag once it has loaded
        return urlDrawable;
    }

    public HtmlImageGetter(Context context, TextView text) {
        this.context = context;
        this.textView = text;
    }

    @SuppressWarnings("deprecation")
    public class UrlImageDrawable extends BitmapDrawable implements com.squareup.picasso.Target {
        public Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            // draw the loaded image, if any
            if(drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            int width = drawable.getIntrinsicWidth();

            int height = drawable.getIntrinsicHeight();

            drawable.setBounds(0, 0, width, height);
            // Both drawables get the same bounds: the text layout reserves space from this outer
            // drawable, while the inner one does the painting.
            this.setBounds(0, 0, width, height);

            // refresh the TextView to get the image rendered
            if (textView != null) {
                // Assigning the same text again makes the TextView lay out anew, now with the
                // image's real size.
                textView.setText(textView.getText());
            }
        }
        /**
         * Failure and the pre-load callback do nothing, so a failed image stays blank with zero
         * size.
         */
        @Override public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
        @Override public void onPrepareLoad(Drawable placeHolderDrawable) { }
    }
}
