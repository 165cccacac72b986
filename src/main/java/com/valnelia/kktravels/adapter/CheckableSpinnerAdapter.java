/*
 * Feeds a spinner with one header row followed by one checkbox row per item, so adapter position p
 * maps to item p-1. Ticks are kept in a Set of item indexes that the caller passes in and this
 * adapter changes in place. After each tick or untick, the names of all ticked items are rebuilt
 * and sent to the listener.
 */
package com.valnelia.kktravels.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnelia.kktravels.R;
import com.valnelia.kktravels.interfaces.spinnnerValueListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A spinner whose first row is a header and whose other rows can each be ticked. Each item's
 * text is "full name^address"; the ticked full names go to the listener on every change.
 */
public class CheckableSpinnerAdapter<T> extends BaseAdapter {

    /**
     * item is what getItem returns for the row; txt must hold a "^", with the name before it and
     * the address after.
     */
    public static class SpinnerItem {
        private Object item;
        private String txt;

        public SpinnerItem(Object item, String txt) {
            this.item = item;
            this.txt = txt;
        }
    }

    private Context context;
    private String headerText;
    private List<SpinnerItem> allItems;
    private Set<Integer> selectedItems;
    private spinnnerValueListener listener;

    public CheckableSpinnerAdapter(Context context, String headerText, List<SpinnerItem> allItems,
                                   Set<Integer> selectedItems, spinnnerValueListener listener) {
        this.context = context;
        this.headerText = headerText;
        this.allItems = allItems;
        this.selectedItems = selectedItems;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One more than the items, for the header at position 0; an empty list still shows the
        // header.
        return allItems.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? headerText : allItems.get(position - 1).item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            TextView header = new TextView(context);
            header.setText(headerText);
            return header;
        }
        final int index = position - 1;
        // The limit -1 keeps a trailing empty part, so "Name^" gives an empty address rather than
        // a one-element array.
        String[] title = allItems.get(index).txt.split("\\^", -1);
        View view = LayoutInflater.from(context).inflate(R.layout.checkable_spinner_item, parent, false);
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setText(title[0]);
        // The tick is read back from the shared Set each time, so a row rebuilt after scrolling
        // shows its saved state.
        checkBox.setChecked(selectedItems.contains(index));
        ((TextView) view.findViewById(R.id.tv_address)).setText(title[1]);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    selectedItems.add(index);
                } else {
                    selectedItems.remove(index);
                }
                List<String> names = new ArrayList<>();
                for (Integer i : selectedItems) {
                    // Names are collected in the Set's own iteration order, not in list order.
                    names.add(allItems.get(i).txt.split("\\^")[0]);
                }
                listener.getSelectedPassNamestoSendSMS(names);
            }
        });
        return view;
    }
}
