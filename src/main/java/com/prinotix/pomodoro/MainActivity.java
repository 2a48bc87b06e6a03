/*
 * Hosts a two-page ViewPager, the flip-clock timer at index 0 and settings at index 1, matching
 * PAGE_TIMER and PAGE_SETTINGS. The back key closes the navigation drawer if it is open, returns
 * from settings to the timer, and otherwise needs two presses within three seconds to exit. Page
 * changes, pause and resume are reported to Analytics. createIntent gives ClockService the intent
 * behind its notification's content PendingIntent.
 */
package com.prinotix.pomodoro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.BaseFragment;
import unnamed.NetworkUtils;
import unnamed.FlipClockFragment;
import unnamed.PageAdapter;
import unnamed.SettingsFragment;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final int PAGE_TIMER = 0;
    public static final int PAGE_SETTINGS = 1;

    public Handler handler;
    /**
     * True for three seconds after the first exit request; a second request within that window
     * exits.
     */
    public boolean exitPending = false;

    public List<BaseFragment> fragments;
    public FlipClockFragment timerFragment;

    public PageAdapter pagerAdapter;
    public ViewPager viewPager;
    public DrawerLayout drawerLayout;

    public void selectPage(int pageIndex) {
        // Indexes at or past the number of page fragments are ignored.
        if (fragments != null && pageIndex < fragments.size()) {
            viewPager.setCurrentItem(pageIndex);
        }
    }

    public final void onExitRequested() {
        if (!exitPending) {
            Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
            exitPending = true;
            // A fresh Handler replaces the one from onCreate; its delayed task clears the flag
            // after 3000 ms.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);
        } else {
            // finish is followed by System.exit(0), which ends the process as well as the
            // activity.
            finish();
            System.exit(0);
        }
    }



    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 生成handler实例
        handler = new Handler(getMainLooper());

        // 不显示标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        Log.i("MainActivityTag", "onCreate: channel:" + NetworkUtils.getChannel(getApplicationContext()));

        initViewPager();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();


        // Clears the keep-screen-on window flag as the activity is destroyed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here and never passed to super.onKeyDown; the checks run in order:
        // drawer, then settings page, then exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If the drawer menu is shown at the moment
            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (viewPager.getCurrentItem() == PAGE_SETTINGS) {
                viewPager.setCurrentItem(PAGE_TIMER);
            } else {
                onExitRequested();
            }

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();

        Analytics.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    public final void initViewPager() {
        viewPager = findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting settings tells the timer fragment to update its guide visibility;
                // every selection is logged with the page it reached.
                if (position == PAGE_SETTINGS) {
                    timerFragment.updateGuideVisibility();
                }
                Log.i("MainActivityTag", "onPageSelected: position:"+position);
                Analytics.logEvent(MainActivity.this, Analytics.EVENT_PAGE_SELECTED, position == PAGE_TIMER ? Analytics.EVENT_PAGE_TIMER : Analytics.EVENT_PAGE_SETTINGS);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // Fragment order must match PAGE_TIMER and PAGE_SETTINGS, since those constants are used
        // as pager indexes.
        fragments = new ArrayList<>();
        timerFragment = FlipClockFragment.newInstance();
        fragments.add(timerFragment);
        fragments.add(SettingsFragment.newInstance());

        pagerAdapter = new PageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(PAGE_TIMER);
    }

    /**
     * Switches to the timer page and calls the timer fragment's resumeDigitTabs.
     */
    public void showTimerPage() {
        viewPager.setCurrentItem(PAGE_TIMER);
        timerFragment.resumeDigitTabs();
    }

    /**
     * Calls pauseDigitTabs on every page fragment in the list.
     */
    public void refreshFragments() {
        for (BaseFragment fragment : fragments) {
            fragment.pauseDigitTabs();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // If the drawer menu is shown at the moment
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    /**
     * ClockService uses this same intent for its notification's content PendingIntent and for the
     * lookups that find or cancel it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }
}
