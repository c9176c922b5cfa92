package android.support.v4.app;

import android.view.View;

import ca.cyvivo.fantasyhockeydraft.R;

/**
 * Hack ListFragmentLayout.java allows ListFragment.java to take Custom layouts
 * without throwing errors
 */

public class ListFragmentLayout {

    /**
     * Gives the views of a custom layout the internal ids ListFragment looks up
     * (empty view, progress container and list container).
     */

    public static void setupIds(View root) {
        // All three views must exist in root; findViewById returns null for a missing one, and
        // setId then throws.
        root.findViewById(R.id.empty_id).setId(ListFragment.INTERNAL_EMPTY_ID);
        root.findViewById(R.id.progress_container_id).setId(ListFragment.INTERNAL_PROGRESS_CONTAINER_ID);
        root.findViewById(R.id.list_container_id).setId(ListFragment.INTERNAL_LIST_CONTAINER_ID);
    }
}
