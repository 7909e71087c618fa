package jalnevia.activity.adapter;

import android.content.Context;

/**
 * Adapter for the drawer's menu entries; the entries themselves are fixed rows of the drawer
 * layout, so it holds none.
 */
public class DrawerMenuAdapter extends MyArrayAdapter<String> {
    public DrawerMenuAdapter(Context context) {
        super(context);
    }
}
