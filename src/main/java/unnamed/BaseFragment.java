package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * The app's pages. Short names stand for Fragment's calls: g() the activity, n() the context, z()
 * the resources, m() the child fragment manager, a(Intent) starts an activity. The lifecycle runs
 * through c(Bundle) on create, a(LayoutInflater, ViewGroup, Bundle) on create view, V() on pause,
 * R() on stop and o0() after the view is destroyed.
 */
public class BaseFragment extends Fragment {

    public final FragmentActivity g() {
        return getActivity();
    }

    public final Context n() {
        return getContext();
    }

    public final Resources z() {
        return getResources();
    }

    public final FragmentManager m() {
        return getChildFragmentManager();
    }

    public final void a(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c(savedInstanceState);
    }

    public void c(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        V();
    }

    public void V() {
        super.onPause();
    }

    @Override
    public void onStop() {
        R();
    }

    public void R() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        o0();
    }

    /** Called once the page's view is gone; a page that holds on to its views lets go of them here. */
    public void o0() {
    }

    /** Stops the page's digit animations; only the timer page shows digits, and it overrides this. */
    public void pauseDigitTabs() {
    }
}
