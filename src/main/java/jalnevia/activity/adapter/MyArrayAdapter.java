package jalnevia.activity.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * ArrayAdapter whose subclasses inflate their own rows in getView.
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {
    public MyArrayAdapter(Context context) {
        super(context, 0);
    }
}
