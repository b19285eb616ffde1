/*
 * Builds the home screen as a ViewPager of four tab fragments and picks the starting tab from
 * boolean extras on the launch intent. The inner TabsAdapter creates each fragment by position,
 * and only the first gets an argument: the agent ID read from the default shared preferences. A
 * static field holds the newest created instance. onCreate sets it and onDestroy clears it, so
 * mainClose can finish that instance from any MainActivity reference.
 */
package com.brasazo.x.cashonpick;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.brasazo.x.cashonpick.fragments.Available;
import com.brasazo.x.cashonpick.fragments.Completed;
import com.brasazo.x.cashonpick.fragments.Failed;
import com.brasazo.x.cashonpick.fragments.InProgress;

/**
 * Home screen after login: one tab for each list of inquiries. The extras openInprogress,
 * OpenComplete and OpenFailed choose the tab it opens on; without one it opens on Available.
 */
public class MainActivity extends AppCompatActivity {
    /** The MainActivity that is running, so that mainClose works on any instance. */
    private static MainActivity running;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Each new MainActivity overwrites this field, so mainClose reaches only the most recently
        // created one.
        running = this;
        ViewPager viewPager = (ViewPager)findViewById(R.id.pager);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        Intent intent = getIntent();
        // The extras are checked in this order, so if several are true, In Progress wins over
        // Completed and Completed wins over Failed. The indices 1, 2 and 3 match TabsAdapter's
        // positions.
        if (intent.getBooleanExtra("openInprogress", false)) {
            viewPager.setCurrentItem(1);
        } else if (intent.getBooleanExtra("OpenComplete", false)) {
            viewPager.setCurrentItem(2);
        } else if (intent.getBooleanExtra("OpenFailed", false)) {
            viewPager.setCurrentItem(3);
        }
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only while it still points here, so destroying an older activity
        // does not lose a newer one that replaced it.
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    /** Finishes the MainActivity that is running, if any. */
    public void mainClose() {
        if (running != null) {
            running.finish();
        }
    }

    private class TabsAdapter extends FragmentPagerAdapter {
        private final String[] titles = {"Available", "In Progress", "Completed", "Failed"};

        TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Available reads the saved agent ID from its arguments.
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", settings.getString("ID", null));
                    Available available = new Available();
                    available.setArguments(bundle);
                    return available;
                case 1:
                    return new InProgress();
                case 2:
                    return new Completed();
                // Every position other than 0 to 2 gives Failed, and getCount limits the pager to
                // positions 0 to 3.
                default:
                    return new Failed();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
