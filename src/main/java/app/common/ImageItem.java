/*
 * An image entry with id, title and URL. It is serializable, but the bitmap is transient, so it is
 * null after Java deserialization. toString returns the title.
 */
package app.common;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String id;
    public String title;
    public String url;
    public transient Bitmap image;

    public ImageItem(String id, String title, String url, Bitmap image) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.image = image;
    }

    @Override
    public String toString() {
        return title;
    }
}
