// Stand-in for the support library's AppCompatActivity, on the framework Activity.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.b.p;

public class d extends Activity {
    private p fragments;

    public boolean a(int feature) {
        return requestWindowFeature(feature);
    }

    public p f() {
        if (fragments == null) fragments = new p(getFragmentManager());
        return fragments;
    }
}
