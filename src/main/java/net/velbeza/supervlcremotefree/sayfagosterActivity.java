package net.velbeza.supervlcremotefree;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.m;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

public class sayfagosterActivity extends androidx.appcompat.app.d {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    static String serverAddress, serverPassword;
    private long lastBackPressTime;
    private int adCounter = 0;

    private static void clearCache(final Context context) {
        try {
            deleteDir(context.getCacheDir());
        } catch (final Exception ignored) {
        }
    }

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
        final AdView adView = findViewById(R.id.adView);
        final com.google.android.gms.ads.d adRequest = new com.google.android.gms.ads.d.a().a();
        adView.a(adRequest);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sayfagoster_layut);
        final Bundle bl = getIntent().getExtras();
        serverAddress = bl.getString("ipadres");
        serverPassword = bl.getString("password");
        if (bl.getString("screen") != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        viewPager = findViewById(R.id.sayfakayan);
        viewPager.setAdapter(new TabPagerAdapter(f()));
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.b(0).b(R.drawable.home_b);
        tabLayout.b(1).b(R.drawable.playlist);
        tabLayout.b(2).b(R.drawable.browse);
        tabLayout.b(3).b(R.drawable.phone);
        tabLayout.b(4).b(R.drawable.youtube);
        loadAd();
        tabLayout.a(new TabLayout.d() {
            @Override
            public void a(final TabLayout.g tab) {
                viewPager.setCurrentItem(tab.c());
            }

            @Override
            public void b(final TabLayout.g tab) {
                if (tab.c() == 0) {
                    TabLayout.g tab2 = tabLayout.b(0);
                    tab2.b(R.drawable.home);
                } else if (tab.c() == 1) {
                    TabLayout.g tab2 = tabLayout.b(1);
                    tab2.b(R.drawable.playlist);
                } else if (tab.c() == 2) {
                    TabLayout.g tab2 = tabLayout.b(2);
                    tab2.b(R.drawable.browse);
                } else if (tab.c() == 3) {
                    TabLayout.g tab2 = tabLayout.b(3);
                    tab2.b(R.drawable.phone);
                } else if (tab.c() == 4) {
                    TabLayout.g tab2 = tabLayout.b(4);
                    tab2.b(R.drawable.youtube);
                }
            }

            @Override
            public void c(final TabLayout.g tab) {
                if (adCounter++ >= 3) {
                    loadAd();
                    adCounter = 0;
                }
                final com.google.android.gms.ads.h mi = InterstitialAdLoader.getInterstitialAd();
                if (mi != null) {
                    mi.c();
                } else {
                    new InterstitialAdLoader(sayfagosterActivity.this, getString(R.string.banner_ad_full)).load();
                }
                viewPager.setCurrentItem(tab.c());
                try {
                    ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (final NullPointerException ignored) {
                }
                if (tab.c() == 0) {
                    TabLayout.g tab2 = tabLayout.b(0);
                    tab2.b(R.drawable.home_b);
                } else if (tab.c() == 1) {
                    TabLayout.g tab2 = tabLayout.b(1);
                    tab2.b(R.drawable.playlist_b);
                } else if (tab.c() == 2) {
                    TabLayout.g tab2 = tabLayout.b(2);
                    tab2.b(R.drawable.browse_b);
                } else if (tab.c() == 3) {
                    TabLayout.g tab2 = tabLayout.b(3);
                    tab2.b(R.drawable.phone_b);
                } else if (tab.c() == 4) {
                    TabLayout.g tab2 = tabLayout.b(4);
                    tab2.b(R.drawable.youtube_b);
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
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // A second back press within two seconds exits the app.
            if ((event.getDownTime() - lastBackPressTime) < 2000) {
                try {
                    clearCache(sayfagosterActivity.this);
                } catch (final Exception ignored) {
                }
                finish();
                System.exit(0);
            } else {
                Toast.makeText(getApplicationContext(), R.string.cikis_geri, Toast.LENGTH_SHORT).show();
                lastBackPressTime = event.getEventTime();
            }

            return true;
        }

        return false;
    }

    @Override
    protected void onStop() {
        try {
            clearCache(sayfagosterActivity.this);
        } catch (final Exception ignored) {
        }
        super.onStop();
    }

    private class TabPagerAdapter extends m {
        private final String[] titles = new String[]{"", "", "", "", ""};

        private TabPagerAdapter(androidx.fragment.app.i fm) {
            // behavior flag 1: only the current fragment is resumed
            super(fm, 1);
        }

        @Override
        public int a() {
            return titles.length;
        }

        @Override
        public CharSequence a(final int position) {
            return titles[position];
        }

        @Override
        public Fragment c(final int position) {

            Fragment fragment = null;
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
