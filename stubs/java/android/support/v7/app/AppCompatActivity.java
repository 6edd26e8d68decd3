// Stand-in for the support library's AppCompatActivity, on the framework Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {
    private FragmentManager fragments;

    public boolean supportRequestWindowFeature(int feature) {
        return requestWindowFeature(feature);
    }

    public FragmentManager getSupportFragmentManager() {
        // Wraps the framework FragmentManager, unlike the support library's own manager.
        if (fragments == null) fragments = new FragmentManager(getFragmentManager());
        return fragments;
    }
}
