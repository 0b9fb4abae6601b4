package com.belnenix.smartsensor.utils.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter made of sections. Each section is a header row, drawn by getHeaderView, followed by
 * the rows of its own child adapter. A child's notifyDataSetChanged refreshes the whole list. Rows
 * keep their own click listeners; header rows are not enabled.
 */
public abstract class SectionAdapter extends BaseAdapter {
    private static final int TYPE_SECTION_HEADER = 0;
    /**
     * A ListView reads the view type count once, when the adapter is set, which may be before the
     * sections are added. So the count is fixed: the header type plus room for the row types.
     */
    private static final int VIEW_TYPE_COUNT = 16;

    private final List<Section> sections = new ArrayList<>();
    /** Row view types, one per child adapter class and its own type, so recycled rows fit. */
    private final Map<String, Integer> rowTypes = new HashMap<>();

    private final DataSetObserver childObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

    public void addSectionToAdapter(String caption, Adapter adapter) {
        sections.add(new Section(caption, adapter));
        adapter.registerDataSetObserver(childObserver);
        notifyDataSetChanged();
    }

    public void clearSections() {
        for (Section section : sections) {
            section.adapter.unregisterDataSetObserver(childObserver);
        }
        sections.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Section section : sections) {
            total += section.adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections) {
            if (position == 0) {
                return section.caption;
            }
            int size = section.adapter.getCount() + 1;
            if (position < size) {
                return section.adapter.getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        for (Section section : sections) {
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            int size = section.adapter.getCount() + 1;
            if (position < size) {
                int childType = section.adapter.getItemViewType(position - 1);
                if (childType < 0) {
                    return childType;
                }
                String key = section.adapter.getClass().getName() + "#" + childType;
                Integer type = rowTypes.get(key);
                if (type == null) {
                    type = rowTypes.size() + 1;
                    rowTypes.put(key, type);
                }
                return type;
            }
            position -= size;
        }
        return IGNORE_ITEM_VIEW_TYPE;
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
        int sectionIndex = 0;
        for (Section section : sections) {
            if (position == 0) {
                return getHeaderView(section.caption, sectionIndex, convertView, parent);
            }
            int size = section.adapter.getCount() + 1;
            if (position < size) {
                return section.adapter.getView(position - 1, convertView, parent);
            }
            position -= size;
            sectionIndex++;
        }
        return null;
    }

    private static class Section {
        private final String caption;
        private final Adapter adapter;

        private Section(String caption, Adapter adapter) {
            this.caption = caption;
            this.adapter = adapter;
        }
    }
}
