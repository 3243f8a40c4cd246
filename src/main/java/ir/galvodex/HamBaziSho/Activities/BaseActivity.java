/*
 * Gives every screen one helper that lays the window out right to left; a subclass calls it once
 * its content view is set.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Common parent of the app's screens. Each screen sets up its own toolbar and calls
 * initBaseActivity after setContentView.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The screens are Persian, so the whole window is laid out right to left.
     */
    protected void initBaseActivity() {
        // Set on the decor view, so the child views that inherit their layout direction follow it,
        // the toolbar included.
        ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);
    }
}
