// Stand-in for the support library's Fragment, on the framework Fragment.
package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class k extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        j();
    }

    public void j() {
    }

    public Activity b() { return getActivity(); }
    public Activity c() { return getActivity(); }
    public Resources d() { return getResources(); }
    public void a(Intent intent) { startActivity(intent); }
}
