/*
 * Maps one flat range of positions onto the sections in the order they were added: each section
 * takes one header position followed by its adapter's items. getItem, getItemViewType and getView
 * all walk the sections the same way, subtracting each section's size until the position falls
 * inside one. Header names sit in an ArrayAdapter kept in the same order as the map, so a
 * section's index finds its name.
 */
package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Joins several adapters into one list, each section under a header row made from the header
 * layout, whose root is a TextView.
 */
public class SeparatedListAdapter extends BaseAdapter {

    private static final int TYPE_SECTION_HEADER = 0;

    /**
     * Insertion order must match mHeaders. A repeated name replaces the map entry but adds a
     * second header, so section names must be unique.
     */
    private final Map<String, Adapter> mSections = new LinkedHashMap<String, Adapter>();
    private final ArrayAdapter<String> mHeaders;
    private Integer mHeaderBackgroundColor;
    private Integer mHeaderTextColor;

    public SeparatedListAdapter(Context context, int headerLayout) {
        mHeaders = new ArrayAdapter<String>(context, headerLayout);
    }

    public void addSection(String section, Adapter adapter) {
        mHeaders.add(section);
        mSections.put(section, adapter);
    }

    /**
     * Headers get the primary colour as background and the secondary one as text colour.
     */
    public void setColors(int primaryColor, int secondaryColor) {
        mHeaderBackgroundColor = primaryColor;
        mHeaderTextColor = secondaryColor;
    }

    @Override
    public Object getItem(int position) {
        for (Map.Entry<String, Adapter> section : mSections.entrySet()) {
            // Example: sections A with 2 items and B with 3 give positions 0 for header A, 1-2 for
            // A's items, 3 for header B and 4-6 for B's items. For position 4, A's size of 3 is
            // subtracted, leaving 1, which is B's item 0; past the end, null is returned.
            int size = section.getValue().getCount() + 1;
            if (position == 0) {
                return section.getKey();
            }
            if (position < size) {
                return section.getValue().getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : mSections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 for the shared header type, then adds each section's own types.
        int total = 1;
        for (Adapter adapter : mSections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (Adapter adapter : mSections.values()) {
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                // Section types are offset past the header and the earlier sections: with A using
                // 1 type and B using 2, A's rows get 1 and B's rows get 2 or 3, out of 4 types.
                return type + adapter.getItemViewType(position - 1);
            }
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionNumber = 0;
        for (Adapter adapter : mSections.values()) {
            int size = adapter.getCount() + 1;
            if (position == 0) {
                // Header positions only ever get a recycled header as convertView, since the list
                // reuses views by type and all headers share type 0.
                TextView header = (TextView) mHeaders.getView(sectionNumber, convertView, parent);
                if (mHeaderBackgroundColor != null) {
                    // setColors sets both colours together, so a non-null background means the
                    // text colour is set as well.
                    header.setBackgroundColor(mHeaderBackgroundColor);
                    header.setTextColor(mHeaderTextColor);
                }
                return header;
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
            position -= size;
            sectionNumber++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
