/*
 * Serializable record of a media entry's title, code, category, image, description and tag list.
 */
package app.common;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaItem implements Serializable {
    public String title;
    public String code;
    public String category;
    /**
     * Bitmap is not Serializable, so the field is transient; after deserialization image is null
     * and must be set again.
     */
    public transient Bitmap image;
    public String description;
    public ArrayList<String> tags;

    public MediaItem(String title, String code, String category, Bitmap image, String description, ArrayList<String> tags) {
        this.title = title;
        this.code = code;
        this.category = category;
        this.image = image;
        this.description = description;
        this.tags = tags;
    }
}
