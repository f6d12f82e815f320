/*
 * Serves as a RecyclerView adapter base backed by a Cursor. The item count comes from the cursor,
 * and item ids come from its "_id" column. Subclasses fill each holder in bindViewHolder after the
 * cursor has been moved to that row. The adapter keeps its own content and data-set observers
 * registered on whichever cursor it currently holds. A data-set invalidation clears dataValid and
 * reports every row removed, and onChanged restores it. Filtering goes through a lazily created
 * CursorFilter, whose runQuery answers with the current cursor unless filterQueryProvider is
 * non-null.
 */
package com.ixrovel.adapter;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

import com.crashlytics.android.Crashlytics;

/**
 * <p/>
 * 支持Cursor的Adapter, 封装了Cursor的
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable, CursorFilter.CursorFilterClient {
    private boolean dataValid;
    private int rowIdColumn;
    private Cursor cursor;
    private CursorContentObserver contentObserver;
    private DataSetObserver dataSetObserver;
    private CursorFilter cursorFilter;
    private FilterQueryProvider filterQueryProvider;

    public CursorRecyclerAdapter(Cursor cursor) {
        setupCursor(cursor);
    }

    void setupCursor(Cursor cursor) {
        boolean cursorPresent = cursor != null;
        this.cursor = cursor;
        dataValid = cursorPresent;
        // getColumnIndexOrThrow throws IllegalArgumentException when "_id" is absent, so every
        // cursor given to this adapter must include that column.
        rowIdColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
        // Observers are created even when there is no cursor, so that swapCursor can register them
        // on a cursor supplied later.
        contentObserver = new CursorContentObserver();
        dataSetObserver = new CursorDataSetObserver();
        if (cursorPresent) {
            if (contentObserver != null) {
                cursor.registerContentObserver(contentObserver);
            }
            if (dataSetObserver != null) {
                cursor.registerDataSetObserver(dataSetObserver);
            }
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // These checks only log to Crashlytics and do not stop the call; bindViewHolder still runs
        // with the cursor wherever it stands.
        if (!dataValid) {
            Crashlytics.logException((new Throwable("this should only be called when the cursor is valid")));
        }
        if (!cursor.moveToPosition(position)) {
            Crashlytics.logException(new Throwable("couldn't move cursor to position " + position));
        }
        bindViewHolder(holder, cursor);
    }

    @Override
    public int getItemCount() {
        return dataValid && cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Answers 0 when the data is invalid, when there is no cursor, or when the row cannot be
        // reached.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        } else {
            return 0;
        }
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    public abstract void bindViewHolder(VH holder, Cursor cursor);

    @Override
    public void changeCursor(Cursor cursor) {
        // swapCursor returns the old cursor unclosed. changeCursor closes it, except when the same
        // cursor was passed in, because swapCursor then returns null.
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Returning null for the current cursor keeps changeCursor from closing a cursor that is
        // still in use.
        if (newCursor == cursor) return null;
        Cursor oldCursor = cursor;
        // The count is read before the swap because getItemCount afterwards reflects the new
        // cursor. For example, swapping a 12-row cursor for null notifies the removal of rows 0 to
        // 11.
        int oldCount = getItemCount();
        if (oldCursor != null) {
            if (contentObserver != null) {
                oldCursor.unregisterContentObserver(contentObserver);
            }
            if (dataSetObserver != null) {
                oldCursor.unregisterDataSetObserver(dataSetObserver);
            }
        }
        cursor = newCursor;
        if (newCursor != null) {
            if (contentObserver != null) {
                newCursor.registerContentObserver(contentObserver);
            }
            if (dataSetObserver != null) {
                newCursor.registerDataSetObserver(dataSetObserver);
            }
            // This throws when the new cursor lacks "_id". By that point it is already stored and
            // observed.
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            dataValid = false;
            notifyItemRangeRemoved(0, oldCount);
        }
        return oldCursor;
    }


    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Uses Cursor.toString rather than any column value.
        return cursor == null ? "" : cursor.toString();
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        if (filterQueryProvider != null) {
            return filterQueryProvider.runQuery(constraint);
        }
        return cursor;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on the first call and reused on every later call.
        if (cursorFilter == null) cursorFilter = new CursorFilter(this);
        return cursorFilter;
    }

    /**
     * The default does nothing, so content-observer notifications have no effect unless a subclass
     * overrides this method.
     */
    protected void onContentChanged() {
        // Cursor content changed
    }

    private class CursorDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            // With dataValid false, getItemCount reports 0 until onChanged or a new cursor
            // arrives, so the rows shown are counted first.
            int count = getItemCount();
            dataValid = false;
            notifyItemRangeRemoved(0, count);
        }
    }

    private class CursorContentObserver extends ContentObserver {
        public CursorContentObserver() {
            // new Handler() binds to the Looper of the constructing thread, so the adapter must be
            // built on a thread that has one, such as the UI thread.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            // true means changes that this observer itself triggered are still delivered to
            // onChange.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

}
