/*
 * Pager adapter that supplies three search pages: a home page at position 0, and at positions 1
 * and 2 a services fragment whose "api" argument selects what it loads. setPrimaryItem records the
 * visible fragment, and the scroll-state methods forward to it, so the adapter itself can answer
 * as a ScrollStateAwareObject.
 */
package quadazo.live.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import quadazo.live.service.SearchServicesFragment;

public class SearchPagerAdapter extends FragmentStatePagerAdapter
        implements ScrollStateAwareObject {

    /**
     * Updated on every setPrimaryItem call; it stays null until the pager shows its first page.
     */
    private Fragment mCurrentFragment;

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public interface SearchPagerFragmentEventListener {
        void onSearchPagerFragmentEvent(String eventName, Object value1, Object value2, Object value3);
    }

    SearchPagerFragmentEventListener listener;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public SearchPagerAdapter(FragmentManager fragmentManager, SearchPagerFragmentEventListener listener) {
        super(fragmentManager);
        this.listener = listener;

    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        Bundle args;

        // getCount limits requests to 0–2; any other position returns null.
        switch (position) {
            case 0:
                fragment = new SearchHomeFragment();
                return fragment;

            case 1:
                args = new Bundle();
                args.putString("api", "service_type");
                fragment = new SearchServicesFragment();
                fragment.setArguments(args);
                return fragment;

            case 2:

                args = new Bundle();
                args.putString("api", "supply_type");
                fragment = new SearchServicesFragment();
                fragment.setArguments(args);
                return fragment;

            default:
                return null;
        }
    }
	
	@Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must be 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
        final String[] titles = {"কাছাকাছি", "বাস", "not used"};

        return titles[position];
    }

    public void refreshTabTitle() {
    }

    @Override
    public boolean isNotScrolled() {
        // Returns false while no fragment is primary; otherwise the current fragment must
        // implement ScrollStateAwareObject, or the cast throws ClassCastException.
        return mCurrentFragment != null && ((ScrollStateAwareObject) mCurrentFragment).isNotScrolled();
    }

    @Override
    public boolean isFullyScrolled() {
        return mCurrentFragment != null && ((ScrollStateAwareObject) mCurrentFragment).isFullyScrolled();
    }
}
