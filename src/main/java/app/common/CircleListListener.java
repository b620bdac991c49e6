/*
 * Receives the circles parsed from a non-error circle list answer.
 */
package app.common;

import java.util.ArrayList;

public interface CircleListListener {
    void onCirclesLoaded(ArrayList<Circle> circleList);
}
