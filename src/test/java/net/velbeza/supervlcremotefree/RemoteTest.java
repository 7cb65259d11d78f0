/*
 * Robolectric tests of the remote activity sayfagosterActivity, run against FakeVlc. start opens
 * it with the fake's address and the password secret, and select switches tabs and waits for the
 * page's fragment view. The tests drive buttons, lists and dialogs, then check the requests the
 * fake records, the texts and icons shown, and phone-file streaming through StreamSession.
 * External storage points at a fresh temporary folder that the phone tests fill with files. Static
 * helpers find list rows, read their text and icons, and tap phone rows by name.
 */
package net.velbeza.supervlcremotefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private FakeVlc vlc;
    private sayfagosterActivity activity;
    private TabLayout tabs;

    @Before
    public void setUp() throws IOException {
        vlc = new FakeVlc();
        // needsReload is static, so a value left by another test is cleared first.
        PlaylistFragment.needsReload = false;
        // This machine has no /storage/: the phone page's root meets it as a device that can't list it
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
    }

    @After
    public void tearDown() {
        vlc.stop();
    }

    private void start(boolean screenOn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), sayfagosterActivity.class)
                .putExtra("ipadres", vlc.address()).putExtra("password", "secret");
        // The screen extra is added only when screenOn is true; the tab test checks its effect on
        // the window.
        if (screenOn) {
            intent.putExtra("screen", "on");
        }
        activity = Robolectric.buildActivity(sayfagosterActivity.class, intent).setup().get();
        tabs = activity.findViewById(R.id.tabLayout);
    }

    private View select(int tab) {
        tabs.getTabAt(tab).select();
        // The pager makes a page's fragment and view only once needed, so the test waits for both.
        FakeVlc.waitFor(() -> page(tab) != null && page(tab).getView() != null);
        return page(tab).getView();
    }

    private Fragment page(int tab) {
        // Indexed by tab position: home, playlist, browse, phone files, YouTube.
        Class<?>[] pages = {HomeFragment.class, PlaylistFragment.class, BrowseFragment.class, LocalFilesFragment.class, YoutubeFragment.class};
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (pages[tab].isInstance(fragment)) {
                return fragment;
            }
        }
        // Null until the pager has made that page.
        return null;
    }

    static int tabIcon(TabLayout tabs, int tab) {
        // The resource id the tab icon was created from, such as home or home_b.
        return shadowOf(tabs.getTabAt(tab).getIcon()).getCreatedFromResId();
    }

    static ListView list(View page, int id, int rows) {
        ListView list = page.findViewById(id);
        // Waits until the list is visible, has an adapter and holds exactly rows items, failing
        // after 5 s.
        FakeVlc.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getCount() == rows);
        return list;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the phone list's row of that name: the phone lists its files in no fixed order. */
    static void tap(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text(row(list, i), R.id.name).equals(name)) {
                list.performItemClick(row(list, i), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String encoded(String value) throws IOException {
        // Form encoding: a space becomes + and :, / and + become %3A, %2F and %2B, the way the
        // app's commands carry their input.
        return java.net.URLEncoder.encode(value, "utf-8");
    }

    @Test
    public void tabsShowTheirPagesWithSelectedIconsAndKeepTheScreenOn() {
        start(true);
        assertEquals(5, tabs.getTabCount());
        // The selected tab shows the _b icon; tab 4 keeps its plain one.
        assertEquals(R.drawable.home_b, tabIcon(tabs, 0));
        assertEquals(R.drawable.youtube, tabIcon(tabs, 4));
        select(2);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.sayfakayan)).getCurrentItem());
        assertEquals(R.drawable.browse_b, tabIcon(tabs, 2));
        // After tab 2 is selected the icons swap: browse gets browse_b and home goes back to home.
        assertEquals(R.drawable.home, tabIcon(tabs, 0));
        // The screen extra set to on keeps the screen on while the remote shows.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void homeShowsTheStatusAndEachCommandRefreshesIt() {
        start(false);
        // Page 0 is shown on start, so its view exists without a select.
        View home = page(0).getView();
        FakeVlc.waitFor(() -> text(home, R.id.filename).equals("song.mp3"));
        // From the fake status, time 10 and length 60 show as position 2, and volume 128 of 256
        // shows as 50%.
        assertEquals("2", text(home, R.id.position));
        assertEquals("50%", text(home, R.id.volume));
        vlc.status = vlc.status.replace("song.mp3", "next.mp3");
        home.findViewById(R.id.next).performClick();
        // A command goes out as status.json with the command in the query, and the status shown is
        // read again afterwards.
        vlc.expect("/requests/status.json?command=pl_next");
        FakeVlc.waitFor(() -> text(home, R.id.filename).equals("next.mp3"));
        home.findViewById(R.id.volup).performClick();
        // The + of +20 arrives encoded as %2B.
        vlc.expect("/requests/status.json?command=volume&val=%2B20");
        // Requests must carry Basic authentication; the expected header value is fixed for the
        // password secret given in start.
        assertTrue(vlc.authorizations.contains("Basic OnNlY3JldA=="));
    }

    @Test
    public void playlistPlaysSortsClearsFiltersAndReloads() throws IOException {
        start(false);
        View page = select(1);
        // The fake playlist's two items appear in its order, numbered from 1.
        ListView list = list(page, R.id.radyoliste, 2);
        assertEquals(" 1 - beta.mp4", text(row(list, 0), R.id.name));
        // Tapping row 1 plays the item by its VLC id, 6, not by its row.
        list.performItemClick(row(list, 1), 1, 1);
        vlc.expect("/requests/status.json?command=pl_play&id=6");
        // Long-press item 1 deletes the item of row 0, id 5, and the list is loaded again.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        reloaded(page, "/requests/status.json?command=pl_delete&id=5");
        // The xxx button's dialog item 0 empties the playlist.
        page.findViewById(R.id.xxx).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        reloaded(page, "/requests/status.json?command=pl_empty");
        ((EditText) page.findViewById(R.id.inputSearchpl)).setText("alpha");
        // The filter works on the loaded rows and keeps only alpha.mp3.
        FakeVlc.waitFor(() -> list.getCount() == 1);
        select(2);
        // With needsReload set while the playlist is hidden, going back to it loads playlist.json
        // once more and clears the flag.
        PlaylistFragment.needsReload = true;
        int loads = count("/requests/playlist.json");
        select(1);
        FakeVlc.waitFor(() -> count("/requests/playlist.json") == loads + 1);
        assertFalse(PlaylistFragment.needsReload);
    }

    /** Waits for the command and the playlist's reload after it. */
    private void reloaded(View page, String command) {
        // The fake still returns two items, so the reload ends with two rows again.
        vlc.expect(command);
        list(page, R.id.radyoliste, 2);
    }

    private int count(String request) {
        int count = 0;
        for (String r : vlc.requests) {
            // Counts exact matches only, so a URI with another query does not count.
            count += r.equals(request) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void browseOpensFoldersPlaysAndEnqueuesFiles() throws IOException {
        start(false);
        View page = select(2);
        // Three of the four entries show; after the all button, all four do, notes.txt among them.
        ListView list = list(page, R.id.folderliste, 3);
        // The first listing asks with dir and no value.
        assertTrue(vlc.requests.contains("/requests/browse.json?dir"));
        // At the top level the folder row gets the hdd icon; after opening it, row 0 is the back
        // row and row 1 a folder.
        assertEquals(R.drawable.hdd, icon(row(list, 1)));
        list.performItemClick(row(list, 1), 1, 1);
        // The folder's path goes out with its backslash turned to / and its name percent-encoded:
        // space %20, & %26, # %23, + %2B.
        vlc.expect("/requests/browse.json?dir=C:/Rock%20%26%20Roll%20%231%2B2");
        list(page, R.id.folderliste, 3);
        assertEquals(R.drawable.back, icon(row(list, 0)));
        assertEquals(R.drawable.folder, icon(row(list, 1)));
        assertEquals(R.drawable.video, icon(row(list, 2)));
        list.performItemClick(row(list, 2), 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        vlc.expect("/requests/status.json?command=in_play&input=" + encoded("file:///C:/film.mkv"));
        // Playing from browse marks the playlist for reload.
        assertTrue(PlaylistFragment.needsReload);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        // Long-press item 2 enqueues the folder; its URI is percent-encoded and then form-encoded
        // again, so %20 arrives as %2520.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        vlc.expect("/requests/status.json?command=in_enqueue&input=" + encoded("file:///C:/Rock%20%26%20Roll%20%231%2B2"));
        page.findViewById(R.id.all).performClick();
        list(page, R.id.folderliste, 4);
        ((EditText) page.findViewById(R.id.inputSearchbr)).setText("notes");
        // The filter leaves only notes.txt.
        FakeVlc.waitFor(() -> list.getCount() == 1);
        // An answer with no element list makes the home listing empty and warns with the
        // uyari_parcalama toast.
        vlc.browse = "{}";
        page.findViewById(R.id.hom).performClick();
        // The second request for the top level comes from the hom button.
        FakeVlc.waitFor(() -> count("/requests/browse.json?dir") == 2);
        list(page, R.id.folderliste, 0);
        assertEquals(activity.getString(R.string.uyari_parcalama), ShadowToast.getTextOfLatestToast());
    }

    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.folderlist_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void phoneAsksForStorageFirstAndListsItOnceGranted() {
        start(false);
        View page = select(3);
        // There is no list before storage permission is granted; the page asks for it instead.
        assertNull(((ListView) page.findViewById(R.id.phonelist)).getAdapter());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant reaches the activity as its permission result, which loads the listing.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The temporary storage is empty here, so the list shows no rows.
        list(page, R.id.phonelist, 0);
    }

    private View phone() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(storage.newFolder("Movies").isDirectory());
        // Ten bytes, so the stream tests know what to read back.
        Files.write(storage.newFile("clip.mp4").toPath(), "0123456789".getBytes());
        // paper.pdf is not listed, which leaves Movies and clip.mp4 at the top.
        storage.newFile("paper.pdf");
        start(false);
        return select(3);
    }

    @Test
    public void phoneListsFoldersAndMediaGoesUpAndHome() throws IOException {
        View page = phone();
        ListView list = list(page, R.id.phonelist, 2);
        // Created after the top level loaded, it shows once Movies opens; its upper-case extension
        // still counts as media.
        assertTrue(new File(storage.getRoot(), "Movies/LOUD.MP3").createNewFile());
        tap(list, "Movies");
        list(page, R.id.phonelist, 2);
        // A folder below the top starts with a .. row that has the back icon.
        assertEquals("..", text(row(list, 0), R.id.name));
        assertEquals("LOUD.MP3", text(row(list, 1), R.id.name));
        assertEquals(R.drawable.back, icon(row(list, 0)));
        // Tapping .. goes back to the top and its two rows.
        list.performItemClick(row(list, 0), 0, 0);
        list(page, R.id.phonelist, 2);
        ((EditText) page.findViewById(R.id.inputSearchph)).setText("clip");
        // The filter leaves only clip.mp4.
        FakeVlc.waitFor(() -> list.getCount() == 1);
        page.findViewById(R.id.homph).performClick();
        // homph reloads the top level, and both rows show again.
        list(page, R.id.phonelist, 2);
        // A folder that is gone when its ".." row is tapped can't be read
        File gone = storage.newFolder("gone", "inner");
        ((LocalFilesFragment) page(3)).loadDirectory(gone.getPath());
        assertTrue(gone.delete() && gone.getParentFile().delete());
        tap(list, "..");
        // The unreadable folder is reported by a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void streamServesThePhoneFileToVlcUntilStopped() throws Exception {
        View page = phone();
        ListView list = list(page, R.id.phonelist, 2);
        // Tapping the file opens a dialog whose item 0 streams it to VLC.
        tap(list, "clip.mp4");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        FakeVlc.waitFor(() -> vlc.requests.stream().anyMatch(r -> r.contains("command=in_play")));
        String played = vlc.requests.stream().filter(r -> r.contains("command=in_play")).findFirst().get();
        // The in_play input, once decoded, is the stream URL, and its path is the file name.
        URL url = new URL(URLDecoder.decode(played.substring(played.indexOf("input=") + 6), "utf-8"));
        assertEquals("/clip.mp4", url.getPath());
        URL local = new URL("http://127.0.0.1:" + url.getPort() + url.getPath());
        try (InputStream in = local.openStream()) {
            // Without a Range header the whole ten bytes come back.
            assertEquals("0123456789", new String(in.readAllBytes()));
        }
        // While streaming, the status shows the file name and the streaming text.
        assertEquals("clip.mp4: " + activity.getString(R.string.streaming), text(page, R.id.status));
        page.findViewById(R.id.stopButton).performClick();
        assertEquals(activity.getString(R.string.stopped), text(page, R.id.status));
        try {
            // After stop the port refuses connections.
            local.openStream().close();
            throw new AssertionError("the stream still answers");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void freeVersionStopsTheStreamAfter120SecondsAndOffersTheFullOne() throws Exception {
        View page = phone();
        LocalFilesFragment fragment = (LocalFilesFragment) page(3);
        File clip = new File(storage.getRoot(), "clip.mp4");
        fragment.streamSession = new StreamSession(clip);
        fragment.streamSession.setHost("127.0.0.1");
        fragment.streamSession.start();
        StreamDialogListener listener = new StreamDialogListener(new FileItemClickListener(fragment), null, clip);
        StreamWatchdogTask watchdog = new StreamWatchdogTask(listener, new Handler(Looper.getMainLooper()), new Timer());
        // elapsedSeconds starts at 120: the first run only counts it up to 121, and the second,
        // past that point, stops VLC with pl_stop and offers the full version.
        watchdog.elapsedSeconds = 120;
        new WatchdogRunnable(watchdog).run();
        assertEquals(Integer.valueOf(121), watchdog.elapsedSeconds);
        new WatchdogRunnable(watchdog).run();
        vlc.expect("/requests/status.json?command=pl_stop");
        assertEquals(activity.getString(R.string.gofull), text(page, R.id.status));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button opens the full version's store page.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=net.velbeza.supervlcremote", shadowOf(activity).getNextStartedActivity().getDataString());
        try {
            // The watchdog also stopped the phone's server, so its URL no longer connects.
            new URL(fragment.streamSession.getUrl()).openStream().close();
            throw new AssertionError("the stream still answers");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void youtubePageIsBrowsedAndSentToVlc() throws IOException {
        start(false);
        View page = select(4);
        WebView web = page.findViewById(R.id.web_youtube);
        // The page starts at the mobile YouTube address.
        assertEquals("https://m.youtube.com", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://m.youtube.com");
        // With two history entries, back then forward leaves the web view on the watch page.
        shadowOf(web).pushEntryToHistory("https://m.youtube.com/watch?v=1");
        page.findViewById(R.id.ytback).performClick();
        page.findViewById(R.id.ytnext).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        assertEquals("https://m.youtube.com/watch?v=1", web.getUrl());
        page.findViewById(R.id.ytplay).performClick();
        // Play sends the page URL as in_play input, form-encoded.
        vlc.expect("/requests/status.json?command=in_play&input=" + encoded(web.getUrl()));
        page.findViewById(R.id.ytadd).performClick();
        vlc.expect("/requests/status.json?command=in_enqueue&input=" + encoded(web.getUrl()));
        web.loadUrl("https://m.youtube.com/feed");
        // ythome loads the start address again from any page.
        page.findViewById(R.id.ythome).performClick();
        assertEquals("https://m.youtube.com", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void tabChangesShowOrLoadTheInterstitialUnderTheBanner() {
        start(false);
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        select(1);
        // Whatever the interstitial's state after one tab change, the next change must flip
        // whether one is loaded.
        boolean loaded = InterstitialAdHelper.getLoadedAd() != null;
        select(2);
        assertNotEquals(loaded, InterstitialAdHelper.getLoadedAd() != null);
    }

    @Test
    public void firstBackPressWarnsOnTheRemote() {
        start(false);
        // On the remote too, the first back press only warns and keeps the activity open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(10000, 10000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0)));
        assertEquals(activity.getString(R.string.cikis_geri), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void statusShowsNoPositionBelowZeroAndVolumeOutOf256() {
        // The top volume, 256, shows as 100%; with time and length 0 the position text stays
        // empty.
        vlc.status = "{\"currentplid\":3,\"volume\":256,\"time\":0,\"length\":0}";
        start(false);
        View home = page(0).getView();
        FakeVlc.waitFor(() -> text(home, R.id.volume).equals("100%"));
        assertEquals("", text(home, R.id.position));
    }

    @Test
    public void sortButtonsCycleTheirLabelsAndOrders() {
        start(false);
        View page = select(1);
        // Each sort button cycles its own label, and pressing one resets the other's label to its
        // default.
        Button byName = page.findViewById(R.id.az), byNumber = page.findViewById(R.id.a09);
        list(page, R.id.radyoliste, 2);
        assertEquals(activity.getString(R.string.buton_az_def), byName.getText().toString());
        // First press of az sends id=1 with val=title and shows buton_az; the second sends id=0
        // and shows buton_za.
        byName.performClick();
        reloaded(page, "/requests/status.json?command=pl_sort&id=1&val=title");
        assertEquals(activity.getString(R.string.buton_az), byName.getText().toString());
        byName.performClick();
        reloaded(page, "/requests/status.json?command=pl_sort&id=0&val=title");
        assertEquals(activity.getString(R.string.buton_za), byName.getText().toString());
        // a09 sorts by id the same way, id=1 then id=0, and sets az back to buton_az_def.
        byNumber.performClick();
        reloaded(page, "/requests/status.json?command=pl_sort&id=1&val=id");
        assertEquals(activity.getString(R.string.buton_09), byNumber.getText().toString());
        assertEquals(activity.getString(R.string.buton_az_def), byName.getText().toString());
        byNumber.performClick();
        reloaded(page, "/requests/status.json?command=pl_sort&id=0&val=id");
        assertEquals(activity.getString(R.string.buton_90), byNumber.getText().toString());
        // rand sorts randomly with id=0 and puts a09 back to buton_09_def.
        page.findViewById(R.id.rand).performClick();
        reloaded(page, "/requests/status.json?command=pl_sort&id=0&val=random");
        assertEquals(activity.getString(R.string.buton_09_def), byNumber.getText().toString());
    }

    @Test
    public void browseIconsFollowTheFileType() {
        // Three files of different kinds, of which only two show until all is pressed.
        vlc.browse = "{\"element\":[{\"type\":\"file\",\"name\":\"song.ogg\",\"path\":\"/song.ogg\"},"
                + "{\"type\":\"file\",\"name\":\"list.m3u\",\"path\":\"/list.m3u\"},"
                + "{\"type\":\"file\",\"name\":\"readme\",\"path\":\"/readme\"}]}";
        start(false);
        View page = select(2);
        list(page, R.id.folderliste, 2);
        page.findViewById(R.id.all).performClick();
        ListView list = list(page, R.id.folderliste, 3);
        // Icons follow the extension: ogg is audio, m3u a VLC playlist, and no extension other.
        assertEquals(R.drawable.audio, icon(row(list, 0)));
        assertEquals(R.drawable.vlcpllist, icon(row(list, 1)));
        assertEquals(R.drawable.other, icon(row(list, 2)));
    }

    @Test
    public void bannerReloadsAfterEveryFourthTabChange() throws ReflectiveOperationException {
        start(false);
        // adCounter is private, so it is read by reflection.
        Field changes = sayfagosterActivity.class.getDeclaredField("adCounter");
        changes.setAccessible(true);
        for (int tab = 1; tab <= 3; tab++) {
            select(tab);
        }
        // Three tab changes count to 3, and the fourth resets the counter to 0.
        assertEquals(3, changes.getInt(activity));
        select(4);
        assertEquals(0, changes.getInt(activity));
    }

    @Test
    public void streamAnswersARangeWithThatPart() throws IOException {
        // A space in the name checks that getUrl writes it as %20.
        File clip = storage.newFile("a b.mp4");
        Files.write(clip.toPath(), "0123456789".getBytes());
        StreamSession session = new StreamSession(clip);
        // Not initialized until a host is set, though the file is readable.
        assertFalse(session.isInitialized());
        session.setHost("127.0.0.1");
        assertTrue(session.isInitialized());
        session.start();
        assertTrue(session.getUrl().endsWith("/a%20b.mp4"));
        HttpURLConnection part = (HttpURLConnection) new URL(session.getUrl()).openConnection();
        // Asks for bytes 2 to 5 of the ten.
        part.setRequestProperty("Range", "bytes=2-5");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 2-5/10", part.getHeaderField("Content-Range"));
        // The type comes from the .mp4 extension.
        assertEquals("video/mp4", part.getContentType());
        try (InputStream in = part.getInputStream()) {
            assertEquals("2345", new String(in.readAllBytes()));
        }
        session.stop();
    }
}
