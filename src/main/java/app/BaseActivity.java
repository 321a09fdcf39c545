package app;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens that host fragments (MemoActivity, WriteJournalActivity and the selector
 * activities). They use only what FragmentActivity gives.
 */
public class BaseActivity extends FragmentActivity {
}
