package unnamed;

import androidx.fragment.app.Fragment;

/** The app's pages. */
public class BaseFragment extends Fragment {

    /** Stops the page's digit animations; only the timer page shows digits, and it overrides this. */
    public void pauseDigitTabs() {
    }
}
