/*
 * A TextView that acts as a drop-down. setItems turns each item into its display string in an
 * ArrayAdapter shared with a ListPopupWindow anchored to the view. A tap opens the popup, and
 * choosing a row sets the text, closes the popup and reports the row's position. Only the strings
 * are kept, so a listener maps that position back to the list it passed to setItems.
 */
package com.pridelio.agentchat.rebuild.housesource.view.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Text that shows the chosen item and opens a drop-down list of all items when tapped. An item is
 * shown by its getName() when it has one.
 */
public class NiceSpinner extends TextView {

    private final ArrayAdapter<String> adapter;
    private final ListPopupWindow popup;
    private AdapterView.OnItemSelectedListener listener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setAdapter(adapter);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setText(adapter.getItem(position));
                popup.dismiss();
                if (listener != null) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }
        });
    }

    /**
     * Replaces the items and shows the first one.
     */
    public void setItems(List<?> items) {
        adapter.clear();
        for (Object item : items) {
            adapter.add(nameOf(item));
        }
        // An empty list leaves blank text, and performClick then opens nothing.
        setText(adapter.isEmpty() ? "" : adapter.getItem(0));
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (!adapter.isEmpty()) {
            popup.show();
        }
        // Reports the click as handled even when no popup opens.
        return true;
    }

    /**
     * getName is looked up by reflection, so a SpinnerAreaRsBean.Data shows its name. An item
     * without that method, such as a String, falls back to String.valueOf, which gives the string
     * itself.
     */
    private static String nameOf(Object item) {
        try {
            return String.valueOf(item.getClass().getMethod("getName").invoke(item));
        } catch (Exception e) {
            return String.valueOf(item);
        }
    }
}
