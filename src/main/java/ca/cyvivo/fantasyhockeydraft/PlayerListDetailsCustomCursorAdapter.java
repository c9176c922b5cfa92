package ca.cyvivo.fantasyhockeydraft;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * List adapter of the per-season stats rows that PlayerDetailFragment shows.
 */
public class PlayerListDetailsCustomCursorAdapter extends SimpleCursorAdapter {

    public PlayerListDetailsCustomCursorAdapter(Context context, int layout, Cursor c,
                                                String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
