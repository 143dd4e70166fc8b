/*
 * Lays out every item of a ListAdapter in one horizontal LinearLayout inside a scroll view, with
 * no view recycling. setAdapter moves the data-set observer from the old adapter to the new one
 * and fills the row, and each later change or invalidation rebuilds the whole row.
 */
package com.jalsalix.plusgps.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.jalsalix.plusgps.gui.ObservableHorizontalScroll;

/**
 * The items of a ListAdapter side by side in a horizontal scroll, rebuilt when the adapter's
 * data changes.
 */
public class HorizontalListView extends ObservableHorizontalScroll {

    /**
     * The only direct child of the scroll view. It holds one view per adapter item.
     */
    private final LinearLayout container;
    private ListAdapter adapter;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter first means its later changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        fillItems();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Scrolls to offset pixels from the start, where the caller measured the item at position to
     * be, once the items are laid out.
     */
    public void setSelection(int position, final int offset) {
        // Posting waits until queued layout has run. The offset is in pixels, and position is not
        // used.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(offset, 0);
            }
        });
    }

    private void fillItems() {
        // Each rebuild discards all item views and asks the adapter for new ones with no
        // convertView, so refreshing n items creates n views.
        container.removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                container.addView(adapter.getView(i, null, container),
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }
}
