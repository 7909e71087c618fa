package jalnevia.activity;

/** Placeholder until its issue writes it. */
public class ActivityMileageOutRequest extends BaseActivity {
}
