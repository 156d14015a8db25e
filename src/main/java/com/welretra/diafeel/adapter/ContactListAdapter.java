/*
 * Supplies phone contact suggestions for a drop-down from a contacts Cursor. Filtering runs
 * runQueryOnBackgroundThread, which queries the phone filter URI with the typed text. Each row
 * shows the display name, and convertToString turns a chosen row into its number.
 */
package com.welretra.diafeel.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.TextView;

public class ContactListAdapter extends CursorAdapter implements Filterable {

    private ContentResolver resolver;
    /**
     * The projection order sets the column indices used below: 0 is _ID, 1 is the display name and
     * 2 is the number.
     */
    private String[] columns = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER};

    public ContactListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        resolver = context.getContentResolver();
    }

    /**
     * Column 1 is the display name only for cursors built with this projection.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(cursor.getString(1));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final TextView view = (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        view.setText(cursor.getString(1));
        return view;
    }

    /**
     * Picking a suggestion puts column 2, the phone number, into the text field instead of the
     * name shown in the row.
     */
    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(2);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

        Cursor cursor = null;
        // A FilterQueryProvider, when one is set, takes precedence over the built-in query. With
        // no provider and an empty constraint, the result is null.
        FilterQueryProvider filter = getFilterQueryProvider();
        if (filter != null)
            cursor = filter.runQuery(constraint);
        else if (!TextUtils.isEmpty(constraint)) {
            // The typed text, for example "138", becomes "+86138" and is encoded as the last path
            // segment of the filter URI.
            Uri numberuri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                    Uri.encode("+86" + constraint.toString()));

            cursor = resolver.query(numberuri, columns, null, null, null);
            Log.d("fish", "cursor count: " + cursor.getCount());
            while (cursor.moveToNext()) {
                int columnCount = cursor.getColumnCount();
                Log.d("fish", "cursor columnNames: " + cursor.getColumnNames());
                Log.d("fish", "cursor columnCount: " + columnCount);
                Log.d("fish", "cursor: number = " + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            }
        }
        return cursor;
    }
}
