// Stand-in for SectionedRecyclerViewAdapter (io.github.luizgrp): one RecyclerView adapter over named sections, each a header and items.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM_LOADED = 2;

    /** Each section gets this many view types, so a view type names both the section and the kind of row. */
    private static final int VIEW_TYPE_QTY = 6;

    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
    private final List<Section> viewTypeSections = new ArrayList<>();

    public void addSection(String tag, Section section) {
        sections.put(tag, section);
        // View types are kept per section object and removeSection never drops them, whereas the
        // library gives each addSection call a new block of view types.
        if (!viewTypeSections.contains(section)) {
            viewTypeSections.add(section);
        }
    }

    public void removeSection(String tag) {
        sections.remove(tag);
    }

    public LinkedHashMap<String, Section> getSectionsMap() {
        return sections;
    }

    /** Adapter position of the section's first row (its header when it has one). */
    public int getSectionPosition(String tag) {
        int position = 0;
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            if (entry.getKey().equals(tag)) {
                return position;
            }
            position += entry.getValue().getSectionItemsTotal();
        }
        throw new IllegalArgumentException("Invalid section tag: " + tag);
    }

    /** The kind of row at this position: VIEW_TYPE_HEADER or VIEW_TYPE_ITEM_LOADED. */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % VIEW_TYPE_QTY;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Every section is counted, whereas the library skips sections set invisible, here and
        // when it maps positions.
        for (Section section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int base = viewTypeSections.indexOf(section) * VIEW_TYPE_QTY;
                return base + (section.hasHeader() && position == start ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM_LOADED);
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position: " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = viewTypeSections.get(viewType / VIEW_TYPE_QTY);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only header and loaded item rows are built, whereas the library also builds footer,
        // loading, failed and empty rows from the section's state.
        if (viewType % VIEW_TYPE_QTY == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(section.headerResourceId, parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.itemResourceId, parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                if (section.hasHeader()) {
                    if (position == start) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    start++;
                }
                section.onBindItemViewHolder(holder, position - start);
                return;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position: " + position);
    }
}
