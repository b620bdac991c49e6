/*
 * Builds collapsible help rows: each HelpItem becomes a numbered title with an arrow, and its
 * points become HTML sub-rows in a hidden container. Tapping a row toggles the container, the
 * extra view and the arrow between collapsed and expanded. Items with no points are shown as
 * plain, unnumbered titles.
 */
package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.patil_recharge.R;

import java.util.ArrayList;

public class HelpAdapter extends ArrayAdapter<HelpItem> {
    public Context context;
    public int layoutResId;
    public ArrayList<HelpItem> items;

    public HelpAdapter(Context context, int layoutResId, ArrayList<HelpItem> items) {
        super(context, layoutResId, items);
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row, so the sub-rows below are added to an empty container and
        // never duplicated.
        View rowView = LayoutInflater.from(context).inflate(layoutResId, null);

        TextView txtTitle = rowView.findViewById(R.id.txt);
        ImageView imgDropDown = rowView.findViewById(R.id.imageView);
        LinearLayout linearLayout = rowView.findViewById(R.id.linearLayout);
        TextView tvCount = rowView.findViewById(R.id.tvCount);
        View view = rowView.findViewById(R.id.view);

        // Zero-based position 0 is shown as "1.".
        tvCount.setText(String.valueOf(position + 1) + ".");

        HelpItem item = items.get(position);
        txtTitle.setText(item.title);
        // Each row starts collapsed, with a down arrow and both the container and the extra view
        // hidden.
        imgDropDown.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
        linearLayout.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        // One list_sub_item_help view is inflated per point, and each point is rendered as HTML
        // using the same API 24 split as the FAQ adapter.
        for (String point : item.points) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.list_sub_item_help, null);

            TextView textView = rootView.findViewById(R.id.txt);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(point, Html.FROM_HTML_MODE_COMPACT));
            } else {
                textView.setText(Html.fromHtml(point));
            }
            linearLayout.addView(rootView);
        }

        // Expansion state lives only in this row's views, so when getView is called again for the
        // same position, the row comes back collapsed.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int status = linearLayout.getVisibility();
                if (status == View.GONE) {
                    imgDropDown.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24);
                    linearLayout.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                } else {
                    imgDropDown.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
                    linearLayout.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                }
            }
        });

        // With no points there is nothing to expand, so the arrow and the number are hidden and
        // the title is shown in the default typeface, aligned to the start. The click listener is
        // still attached and toggles the empty container and the extra view.
        if (item.points.size() == 0) {
            imgDropDown.setVisibility(View.GONE);
            tvCount.setVisibility(View.GONE);
            txtTitle.setTypeface(Typeface.DEFAULT);
            txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }

        return rowView;
    }
}
