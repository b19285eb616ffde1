/*
 * Tests MainActivity's pager: four tabs with their titles and fragment types, and the saved agent
 * ID reaching the Available fragment. It also checks that each launch extra picks its tab and that
 * opening the login screen finishes a running MainActivity.
 */
package com.brasazo.x.cashonpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brasazo.x.cashonpick.fragments.Available;
import com.brasazo.x.cashonpick.fragments.Completed;
import com.brasazo.x.cashonpick.fragments.Failed;
import com.brasazo.x.cashonpick.fragments.InProgress;

import org.junit.Test;

public class MainActivityTest extends ServiceTestBase {

    @Test
    public void fourTabsWithAvailableGivenTheSavedLogin() throws Exception {
        ViewPager pager = (ViewPager) main(null).findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        String[] titles = {"Available", "In Progress", "Completed", "Failed"};
        Class<?>[] fragments = {Available.class, InProgress.class, Completed.class, Failed.class};
        assertEquals(4, adapter.getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], adapter.getPageTitle(i));
            assertEquals(fragments[i], adapter.getItem(i).getClass());
        }
        // This ID comes from the default preferences that the login inside main wrote.
        assertEquals("1", adapter.getItem(0).getArguments().getString("ID"));
    }

    @Test
    public void extrasOpenTheirTab() throws Exception {
        String[] extras = {"openInprogress", "OpenComplete", "OpenFailed"};
        for (int i = 0; i < 3; i++) {
            // Extra i opens tab i plus 1, matching the order that onCreate checks.
            assertEquals(i + 1, ((ViewPager) main(extras[i]).findViewById(R.id.pager)).getCurrentItem());
        }
    }

    @Test
    public void theLoginScreenClosesTheRunningMainActivity() throws Exception {
        MainActivity main = main(null);
        // Only the login screen opens between these two lines, so finishing the running
        // MainActivity is up to that screen.
        open(LoginActivity.class, null);
        assertTrue(main.isFinishing());
    }
}
