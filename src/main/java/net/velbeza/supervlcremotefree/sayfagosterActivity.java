/*
 * Hosts a five-tab remote-control screen. onCreate copies the server address and password from the
 * launching intent into static fields, then builds a ViewPager backed by TabPagerAdapter and links
 * it to a TabLayout. Tab icons swap between plain and "_b" variants as tabs are selected and
 * unselected. Each selection may show a ready interstitial ad or start loading one, and reloads
 * the banner every fourth time. The cache directory is wiped on stop, destroy and exit, and two
 * back presses within two seconds end the process.
 */
package net.velbeza.supervlcremotefree;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

public class sayfagosterActivity extends androidx.appcompat.app.AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Static, so they can be read without a reference to this activity; each onCreate overwrites
     * them.
     */
    static String serverAddress, serverPassword;
    /**
     * Event time of the back press that last showed the exit toast; it starts at 0.
     */
    private long lastBackPressTime;
    /**
     * Tab selections counted since the last banner reload.
     */
    private int adCounter = 0;

    /**
     * Swallows any exception, so cache cleanup never interrupts the lifecycle callbacks that call
     * it.
     */
    private static void clearCache(final Context context) {
        try {
            deleteDir(context.getCacheDir());
        } catch (final Exception ignored) {
        }
    }

    /**
     * Deletes children depth-first, because File.delete fails on a non-empty directory. It returns
     * false at the first failed child and leaves later entries in place. A null argument also
     * returns false.
     */
    private static boolean deleteDir(final File dir) {
        if (dir != null && dir.isDirectory()) {
            final String[] children = dir.list();
            for (final String aChildren : children) {
                final boolean success = deleteDir(new File(dir, aChildren));
                if (!success) return false;
            }
            return dir.delete();
        } else if (dir != null) {
            return dir.delete();
        }
        return false;
    }

    private void loadAd() {
        // Each call sends a fresh request to the banner declared in the layout.
        final AdView adView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sayfagoster_layut);
        // Only the presence of "screen" matters: any non-null value keeps the display on.
        final Bundle bl = getIntent().getExtras();
        serverAddress = bl.getString("ipadres");
        serverPassword = bl.getString("password");
        if (bl.getString("screen") != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        viewPager = findViewById(R.id.sayfakayan);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates the tabs, so the icons can only be set after it. Tab 0 gets
        // its "_b" icon because it is shown first.
        tabLayout.getTabAt(0).setIcon(R.drawable.home_b);
        tabLayout.getTabAt(1).setIcon(R.drawable.playlist);
        tabLayout.getTabAt(2).setIcon(R.drawable.browse);
        tabLayout.getTabAt(3).setIcon(R.drawable.phone);
        tabLayout.getTabAt(4).setIcon(R.drawable.youtube);
        loadAd();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
                // Reselecting a tab moves the pager back to that tab's page.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
                // Restores the plain icon of the tab that lost selection.
                if (tab.getPosition() == 0) {
                    tabLayout.getTabAt(0).setIcon(R.drawable.home);
                } else if (tab.getPosition() == 1) {
                    tabLayout.getTabAt(1).setIcon(R.drawable.playlist);
                } else if (tab.getPosition() == 2) {
                    tabLayout.getTabAt(2).setIcon(R.drawable.browse);
                } else if (tab.getPosition() == 3) {
                    tabLayout.getTabAt(3).setIcon(R.drawable.phone);
                } else if (tab.getPosition() == 4) {
                    tabLayout.getTabAt(4).setIcon(R.drawable.youtube);
                }
            }

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // The post-increment compares the old value. Counts 0, 1 and 2 pass, then 3
                // reloads the banner and resets to 0, so every fourth selection reloads.
                if (adCounter++ >= 3) {
                    loadAd();
                    adCounter = 0;
                }
                // A ready interstitial is shown. Otherwise a load starts, so one may be ready for
                // a later selection.
                final InterstitialAd mi = InterstitialAdHelper.getLoadedAd();
                if (mi != null) {
                    mi.show();
                } else {
                    new InterstitialAdHelper(sayfagosterActivity.this, getString(R.string.banner_ad_full)).loadAd();
                }
                viewPager.setCurrentItem(tab.getPosition());
                // Hides the soft keyboard. getCurrentFocus returns null when no view has focus,
                // hence the catch.
                try {
                    ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (final NullPointerException ignored) {
                }
                if (tab.getPosition() == 0) {
                    tabLayout.getTabAt(0).setIcon(R.drawable.home_b);
                } else if (tab.getPosition() == 1) {
                    tabLayout.getTabAt(1).setIcon(R.drawable.playlist_b);
                } else if (tab.getPosition() == 2) {
                    tabLayout.getTabAt(2).setIcon(R.drawable.browse_b);
                } else if (tab.getPosition() == 3) {
                    tabLayout.getTabAt(3).setIcon(R.drawable.phone_b);
                } else if (tab.getPosition() == 4) {
                    tabLayout.getTabAt(4).setIcon(R.drawable.youtube_b);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        try {
            clearCache(sayfagosterActivity.this);
        } catch (final Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only back-key down events are consumed. Every other key returns false and gets default
        // handling.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // A second back press within two seconds exits the app.
            if ((event.getDownTime() - lastBackPressTime) < 2000) {
                try {
                    clearCache(sayfagosterActivity.this);
                } catch (final Exception ignored) {
                }
                finish();
                // Ends the whole process, not only this activity, so the static fields go with it.
                System.exit(0);
            } else {
                Toast.makeText(getApplicationContext(), R.string.cikis_geri, Toast.LENGTH_SHORT).show();
                // Example: a press at 10000 ms stores 10000. A press at 11500 gives 1500 < 2000
                // and exits. A press at 12500 shows the toast again and restarts the window.
                lastBackPressTime = event.getEventTime();
            }

            return true;
        }

        return false;
    }

    @Override
    protected void onStop() {
        try {
            // Runs each time the activity leaves the screen, not only when it is destroyed.
            clearCache(sayfagosterActivity.this);
        } catch (final Exception ignored) {
        }
        super.onStop();
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * The empty titles leave only icons on the tabs. The array length sets the page count,
         * which must match the five getItem cases and the five getTabAt calls in onCreate.
         */
        private final String[] titles = new String[]{"", "", "", "", ""};

        /**
         * With this behaviour, only the visible page's fragment reaches the resumed state.
         */
        private TabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            // only the current fragment is resumed
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(final int position) {

            Fragment fragment = null;
            // Position 0 and any unmatched position fall back to HomeFragment, so the method never
            // returns null.
            switch (position) {
                case 1:
                    fragment = new PlaylistFragment();
                    break;
                case 2:
                    fragment = new BrowseFragment();
                    break;
                case 3:
                    fragment = new LocalFilesFragment();
                    break;
                case 4:
                    fragment = new YoutubeFragment();
                    break;
                case 0:
                default:
                    fragment = new HomeFragment();
                    break;
            }

            return fragment;
        }

    }

}
