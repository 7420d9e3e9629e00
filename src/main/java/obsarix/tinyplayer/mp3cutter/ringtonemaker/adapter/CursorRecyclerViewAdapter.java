/*
 * Base adapter that feeds a RecyclerView from a database Cursor. It tracks whether the cursor
 * holds usable data, moves the cursor to the requested row before handing it to a subclass's
 * binding method, and takes row ids from the cursor's _id column. A DataSetObserver on the current
 * cursor keeps the valid flag and the list in step when the cursor's data changes or is
 * invalidated.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private Cursor cursor;

    private boolean dataValid;

    private int rowIdColumn;

    private final DataSetObserver observer;

    CursorRecyclerViewAdapter(Cursor cursor) {
        this.cursor = cursor;
        this.dataValid = cursor != null;
        // getColumnIndex yields -1 when the cursor has no _id column. changeCursor uses
        // getColumnIndexOrThrow instead, which throws in that case.
        this.rowIdColumn = dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.observer = new CursorObserver();
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(observer);
        }
    }

    /**
     * Swaps in a new cursor and closes the old one. Passing the current cursor again does nothing
     * and closes nothing. The old cursor is closed only after the adapter has stopped referring to
     * it, and passing null leaves an empty list.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old;
        if (cursor == this.cursor) {
            old = null;
        } else {
            old = this.cursor;
            if (old != null && observer != null) {
                old.unregisterDataSetObserver(observer);
            }
            this.cursor = cursor;
            if (this.cursor != null) {
                if (observer != null) {
                    this.cursor.registerDataSetObserver(observer);
                }
                rowIdColumn = cursor.getColumnIndexOrThrow("_id");
                dataValid = true;
                // notify the observers about the new cursor
                notifyDataSetChanged();
            } else {
                rowIdColumn = -1;
                dataValid = false;
                // notify the observers about the lack of a data set
                notifyDataSetChanged();
            }
        }
        if (old != null)
            old.close();
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getItemCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when the data is invalid or the position is outside the cursor's range.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        } else {
            return 0;
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // The argument is ignored and stable ids are always turned on; the ids then come from the
        // _id values returned by getItemId.
        super.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // Positions the cursor first, so the subclass can read the current row's columns directly
        // from it.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        onBindViewHolder(holder, cursor, position);
    }

    protected abstract void onBindViewHolder(VH holder, Cursor cursor, int position);

    private final class CursorObserver extends DataSetObserver {
        @Override
        public final void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public final void onInvalidated() {
            super.onInvalidated();
            // While the flag is false, getItemCount reports 0 until the cursor reports a change or
            // a new cursor is set.
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
