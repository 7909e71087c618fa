package jalnevia.activity.dialog;

import jalnevia.activity.BaseActivity;

/** Placeholder until its issue writes it. */
public class DialogOrderMileageUse extends BaseActivity {
}
