package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for appcompat's AppCompatActivity (no registry here serves appcompat): support-v4's
 * FragmentActivity, with the support action bar calls handed to the framework's own.
 */
public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Returns android.app.ActionBar, unlike appcompat.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
