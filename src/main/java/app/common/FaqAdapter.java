/*
 * Renders each HelpItem as a numbered FAQ row whose answer is built from the item's points. Points
 * are joined with HTML line breaks, and the result is parsed as HTML into the answer view.
 */
package app.common;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennotro.patil_recharge.R;

import java.util.ArrayList;
import app.ui.text.FormUtils;

public class FaqAdapter extends ArrayAdapter<HelpItem> {
    public Context context;
    public int layoutResId;
    public ArrayList<HelpItem> items;

    public FaqAdapter(Context context, int layoutResId, ArrayList<HelpItem> items) {
        super(context, layoutResId, items);
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated for every position and convertView is not used, so no text
        // carries over from an earlier row.
        View rowView = LayoutInflater.from(context).inflate(layoutResId, null);

        TextView txtQ = rowView.findViewById(R.id.txtQ);
        TextView txtA = rowView.findViewById(R.id.txtA);
        TextView tvPosition = rowView.findViewById(R.id.tvPosition);

        // Positions are zero-based, so the first row shows "1".
        tvPosition.setText(Integer.toString(position + 1));

        HelpItem item = items.get(position);
        txtQ.setText(item.title);
        // Points are joined with "<br>" only between non-empty text: ["a", "b"] gives "a<br>b",
        // ["", "b"] gives "b", and an empty list leaves the answer blank.
        String txt = "";
        for(String point : item.points) {
            if(!txt.equals("")) {
                txt = FormUtils.concatStrings(txt, "<br>");
            }
            txt = FormUtils.concatStrings(txt, point);
        }
        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N), so
        // older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtA.setText(Html.fromHtml(txt,Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtA.setText(Html.fromHtml(txt));
        }
        return rowView;
    }
}
