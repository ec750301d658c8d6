/*
 * Connects a client that can run a cursor query to Android's Filter. performFiltering runs the
 * query for a constraint and reports the cursor and its row count. publishResults then switches
 * the client to the new cursor, and result strings come from the client.
 */
package app.core;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {

    CursorFilterClient client;

    CursorFilter(CursorFilterClient client) {
        this.client = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return client.convertToString((Cursor) resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = client.runQuery(constraint);

        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = client.getCursor();

        // A null result, or the cursor the client already holds, leaves the client unchanged, so
        // the current cursor is never installed again.
        if (results.values != null && results.values != oldCursor) {
            client.changeCursor((Cursor)results.values);
        }
    }

    interface CursorFilterClient {
        CharSequence convertToString(Cursor cursor);
        Cursor runQuery(CharSequence constraint);
        Cursor getCursor();
        void changeCursor(Cursor cursor);
    }
}
