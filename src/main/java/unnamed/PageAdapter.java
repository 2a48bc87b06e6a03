package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Serves the given pages in order. Only the current page is resumed, so a page that comes back
 * into view runs onResume and redraws from the current settings.
 */
public class PageAdapter extends FragmentPagerAdapter {

    public final List<BaseFragment> fragments;

    public PageAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
