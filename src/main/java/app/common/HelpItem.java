/*
 * Serializable holder of a title and its list of text points, which the help and FAQ adapters
 * render as HTML.
 */
package app.common;

import java.io.Serializable;
import java.util.ArrayList;

public class HelpItem implements Serializable {
    public String title;
    public ArrayList<String> points;

    public HelpItem(String title, ArrayList<String> points) {
        this.title = title;
        this.points = points;
    }
}
