/*
 * Adapter for a grid whose cells show an image and a label taken from two parallel lists, so
 * position i draws imageResIds at i and labels at i.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.patil_recharge.R;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<String> labels;
    public ArrayList<Integer> imageResIds;

    public GridAdapter(Context context, ArrayList<String> labels, ArrayList<Integer> imageResIds) {
        this.context = context;
        this.labels = labels;
        this.imageResIds = imageResIds;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the lists change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View gridView;

        // convertView is ignored and every call inflates a new cell; with a null parent, the
        // layout parameters of the root are not applied.
        gridView = inflater.inflate(R.layout.gridview_item, null);

        ImageView imageView = gridView.findViewById(R.id.imageView);
        TextView textView = gridView.findViewById(R.id.textView);

        imageView.setImageResource(imageResIds.get(position));
        textView.setText(labels.get(position));

        return gridView;
    }
}
