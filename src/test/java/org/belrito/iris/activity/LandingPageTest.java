/*
 * Checks that the landing_page value written before launch decides the fragment placed in
 * menu_frame: 0 gives MainFragment under MainFragment.TAG, 1 gives WebViewFragment, 2 gives
 * RecentCallsFragment and 3 gives ContentFragment. Each value is checked on a fresh launch made by
 * landingFragment.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.belrito.ucaas.connect.R;

import org.belrito.iris.TestSupport;
import org.belrito.iris.fragments.ContentFragment;
import org.belrito.iris.fragments.MainFragment;
import org.belrito.iris.fragments.RecentCallsFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.util.SharedPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A plain launch shows the landing fragment that the landing_page setting selects in menu_frame. */
@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

    private Fragment landingFragment(int landingPage) {
        // Written before every launch, so each call in eachLandingPageValueShowsItsFragment sees
        // its own value.
        SharedPrefs.putInt("landing_page", landingPage);
        HomeScreenActivity activity = TestSupport.launch(null).get();
        return activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
    }

    @Test
    public void messagingIsTheDefaultLandingPage() {
        Fragment fragment = landingFragment(0);
        assertTrue(fragment instanceof MainFragment);
        assertEquals(MainFragment.TAG, fragment.getTag());
    }

    @Test
    public void eachLandingPageValueShowsItsFragment() {
        assertTrue(landingFragment(1) instanceof WebViewFragment);
        assertTrue(landingFragment(2) instanceof RecentCallsFragment);
        assertTrue(landingFragment(3) instanceof ContentFragment);
    }
}
