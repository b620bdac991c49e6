// Stand-in for the SmartMaterialSpinner library (com.github.chivorn:smartmaterialspinner)
// com.chivorn.smartmaterialspinner.SmartMaterialSpinner, which is not served here. A spinner whose
// first row is its hint (the smsp_hint attribute); nothing counts as selected until the user picks
// one of the items given to setItem.
package com.chivorn.smartmaterialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

public class SmartMaterialSpinner<T> extends AppCompatSpinner {

    private final String hint;
    private List<T> items = new ArrayList<>();

    public SmartMaterialSpinner(Context context) {
        this(context, null);
    }

    public SmartMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        hint = readHint(context, attrs);
        setItem(items);
    }

    public void setItem(List<T> items) {
        this.items = items;
        List<Object> rows = new ArrayList<>();
        rows.add(hint);
        rows.addAll(items);
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, rows);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /**
     * The picked item, or null while the hint row is showing.
     */
    @Override
    public Object getSelectedItem() {
        int position = getSelectedItemPosition();
        return position > 0 ? items.get(position - 1) : null;
    }

    private static String readHint(Context context, AttributeSet attrs) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("smsp_hint".equals(attrs.getAttributeName(i))) {
                    int resId = attrs.getAttributeResourceValue(i, 0);
                    return resId != 0 ? context.getString(resId) : attrs.getAttributeValue(i);
                }
            }
        }
        return "";
    }
}
