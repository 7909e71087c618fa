package jalnevia.activity;

/** Placeholder until its issue writes it. */
public class ActivityOrderStatus extends BaseActivity {
}
