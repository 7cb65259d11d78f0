/*
 * Robolectric tests of the computer list screen anasayfaActivity. Each test writes the saved list
 * file, starts the activity and waits until the list shows the expected rows once the reachability
 * probes end. Saved lines have the form name,ip:port,password, and the password may hold commas.
 * One FakeVlc gives an address that answers and a just-closed socket gives one that refuses.
 * Together they let the tests check the on and off icons, adding, removing, opening the remote,
 * the store links, the back key and the banner.
 */
package net.velbeza.supervlcremotefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ComputerListTest {
    private FakeVlc vlc;
    private String online, offline;
    private ActivityController<anasayfaActivity> controller;
    private anasayfaActivity activity;

    @Before
    public void setUp() throws IOException {
        vlc = new FakeVlc();
        // Binding a free loopback port and closing it at once leaves a port that refuses
        // connections, so this computer probes as off.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            offline = "Laptop,127.0.0.1:" + closed.getLocalPort() + ",pw\n";
        }
        // The password se,cret checks that commas after the address stay part of the password when
        // the line is read back.
        online = "Home,127.0.0.1:" + vlc.address().split(":")[1] + ",se,cret\n";
    }

    @After
    public void tearDown() {
        vlc.stop();
    }

    private void start(String list, int rows) throws IOException {
        // The list is written before the activity is built, so the activity reads these lines when
        // it starts; mode 0 replaces any earlier file.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("vlc_kumanda.txt", 0)) {
            out.write(list.getBytes(StandardCharsets.UTF_8));
        }
        controller = Robolectric.buildActivity(anasayfaActivity.class).setup();
        activity = controller.get();
        waitForRows(rows);
    }

    private void waitForRows(int rows) {
        ListView list = activity.findViewById(R.id.computers);
        // Waits for the list to be visible, to have an adapter and to hold exactly the given
        // number of rows, which marks the end of the probes.
        FakeVlc.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getCount() == rows);
    }

    private View row(int position) {
        ListView list = activity.findViewById(R.id.computers);
        return list.getAdapter().getView(position, null, list);
    }

    private static int icon(View row) {
        // Returns the drawable resource id the row's icon was made from, such as computer_on or
        // computer_of.
        return shadowOf(((ImageView) row.findViewById(R.id.coimg)).getDrawable()).getCreatedFromResId();
    }

    private String stored() throws IOException {
        File file = RuntimeEnvironment.getApplication().getFileStreamPath("vlc_kumanda.txt");
        // A missing file reads as empty, the same as an empty list.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void addComputerStoresItsLineAndShowsIt() throws IOException {
        start("", 0);
        activity.findViewById(R.id.ekle).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adcomputer).getVisibility());
        type(R.id.cname, "Home");
        // The address is typed as four parts; joined with the port and password they must give
        // exactly the line in online.
        type(R.id.ip, "127");
        type(R.id.ip2, "0");
        type(R.id.ip3, "0");
        type(R.id.ip4, "1");
        type(R.id.port, vlc.address().split(":")[1]);
        type(R.id.pass, "se,cret");
        activity.findViewById(R.id.pcekle).performClick();
        assertEquals(online, stored());
        assertEquals(View.GONE, activity.findViewById(R.id.adcomputer).getVisibility());
        waitForRows(1);
        assertEquals(R.drawable.computer_on, icon(row(0)));
    }

    @Test
    public void addRefusesAnEmptyFieldAndACommaInTheName() throws IOException {
        start("", 0);
        EditText name = activity.findViewById(R.id.cname);
        name.setText("Home");
        // Appending a comma is undone at once and a toast is shown, so the name stays Home.
        name.append(",");
        assertEquals("Home", name.getText().toString());
        assertEquals(activity.getString(R.string.virgul), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.pcekle).performClick();
        // The other fields are empty, so adding is refused with a toast and nothing is written.
        assertEquals(activity.getString(R.string.nullfield), ShadowToast.getTextOfLatestToast());
        assertEquals("", stored());
    }

    @Test
    public void probeShowsEachComputerOnOrOff() throws IOException {
        // Row 0 answers the probe through FakeVlc, while row 1 hits the refusing port.
        start(online + offline, 2);
        assertEquals(R.drawable.computer_on, icon(row(0)));
        assertEquals(R.drawable.computer_of, icon(row(1)));
    }

    @Test
    public void removeDeletesTheLineWithItsDuplicatesAndCancelKeepsIt() throws IOException {
        // "MyHome,..." ends with the "Home,..." line and must stay whole
        start(online + offline + "My" + online + online, 4);
        ListView list = activity.findViewById(R.id.computers);
        list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
        // Dialog item 1 cancels and leaves the file as it was.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(online + offline + "My" + online + online, stored());
        list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
        // Item 0 deletes every line equal to the tapped one, both copies of online, while the
        // MyHome line stays, leaving two rows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(offline + "My" + online, stored());
        waitForRows(2);
    }

    @Test
    public void tapOpensTheRemoteOfAnOnlineComputerAndWarnsOfAnOfflineOne() throws IOException {
        start(online + offline, 2);
        ListView list = activity.findViewById(R.id.computers);
        // Tapping an offline computer warns with a toast and hides the list while it probes again,
        // then the same two rows come back.
        list.performItemClick(row(1), 1, 1);
        assertEquals(activity.getString(R.string.uyari_parcalama), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getVisibility());
        waitForRows(2);
        // creenon sets the screen extra to on for the remote that opens next.
        activity.findViewById(R.id.creenon).performClick();
        list.performItemClick(row(0), 0, 0);
        Intent remote = shadowOf(activity).getNextStartedActivity();
        assertEquals(sayfagosterActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals(vlc.address(), remote.getStringExtra("ipadres"));
        assertEquals("se,cret", remote.getStringExtra("password"));
        assertEquals("on", remote.getStringExtra("screen"));
        // The list activity finishes once the remote is started.
        assertTrue(activity.isFinishing());
    }

    /** Clicks twice: once with a store app, once with only a browser; returns both pages opened. */
    private String[] storePages(Runnable click, String id) {
        click.run();
        String store = shadowOf(activity).getNextStartedActivity().getDataString();
        // With activity checks on, starting an intent that nothing resolves throws, so the store
        // intent fails and the click falls back to the web page, for which a browser is registered
        // next.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        click.run();
        // The first started intent holds the store page, the second the web page.
        return new String[]{store, shadowOf(activity).getNextStartedActivity().getDataString()};
    }

    @Test
    public void rateOpensTheStorePageOrTheWebPage() throws IOException {
        start("", 0);
        String id = activity.getPackageName();
        String[] pages = storePages(() -> {
            activity.findViewById(R.id.rank_button).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.rank_dialog_button).performClick();
        }, id);
        assertEquals("market://details?id=" + id, pages[0]);
        assertEquals("https://play.google.com/store/apps/details?id=" + id, pages[1]);
        // The rating dialog is closed after its button opens a page.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fullVersionOpensItsStorePageOrTheWebPage() throws IOException {
        start("", 0);
        // The full version's package id is fixed, unlike the rate test's own package.
        String id = "net.velbeza.supervlcremote";
        String[] pages = storePages(() -> activity.findViewById(R.id.full).performClick(), id);
        assertEquals("market://details?id=" + id, pages[0]);
        assertEquals("https://play.google.com/store/apps/details?id=" + id, pages[1]);
    }

    @Test
    public void firstBackPressWarnsAndStopClearsTheCache() throws IOException {
        start("", 0);
        // A back press at 10000 ms is consumed: the first one only warns with a toast and leaves
        // the activity open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(10000, 10000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0)));
        assertEquals(activity.getString(R.string.cikis_geri), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A file in the cache must be deleted when the activity is paused and stopped.
        File cached = new File(activity.getCacheDir(), "part");
        assertTrue(cached.createNewFile());
        controller.pause().stop();
        assertFalse(cached.exists());
    }

    @Test
    public void bannerIsOnTheScreen() throws IOException {
        start("", 0);
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
    }
}
