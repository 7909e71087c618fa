package jalnevia.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** Placeholder until its issue writes it. */
public class DialogAgreeCheck extends Dialog {
    public DialogAgreeCheck(Context context, String title, String content, View.OnClickListener accept, View.OnClickListener decline) {
        super(context);
    }
}
