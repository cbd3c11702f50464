/*
 * Robolectric tests that drive the app's screens end to end against a CatalogServer, started once
 * on a free port and reached through the api.url property that ApiClint reads. Replies, images and
 * downloads arrive from background threads, so idleUntil alternates running main-looper tasks with
 * short sleeps until a condition holds. titles waits for the list's adapter to be replaced, open
 * follows a row click into Download_Activity through the Intent it started, and press clicks
 * buttons of the latest dialog. The catalog and ApiClint's cached client are static and shared by
 * all tests, so a test that repoints api.url must restore it and clear the client.
 */
package com.example.more;

import static android.os.Looper.getMainLooper;
import static androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE;
import static androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.more.api.ApiAddons;
import com.example.more.api.ApiClint;
import com.example.more.main.Download_Activity;
import com.example.more.main.Mods_Activity;
import com.example.more.sprast.MainActivity;
import com.google.gson.Gson;

import catalog.CatalogServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Shared across test classes in one run; Start also calls startCatalog, and the null check
     * stops a second call from starting another server and repointing api.url.
     */
    static CatalogServer catalog;
    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startCatalog() throws Exception {
        if (catalog == null) {
            // Port 0 lets the system pick a free port; catalog.url carries the port actually
            // bound.
            catalog = new CatalogServer(0);
            // Must be set before the first ApiClint.getClient(), which reads the property only
            // when it builds its client.
            System.setProperty("api.url", catalog.url);
        }
    }

    /**
     * Polls at most 1000 times with a 10 ms sleep each, about 10 s in all, and the final assert
     * fails the test if done never became true. The sleep gives background threads time to post
     * their results to the main looper.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    // the titles that the list shows once the catalog has answered the first load, or the load that action starts
    static List<String> titles(Mods_Activity mods, Runnable action) throws InterruptedException {
        RecyclerView list = mods.findViewById(R.id.rv_main);
        // With no action this is null, so the first adapter set ends the wait; with an action, the
        // current adapter is captured before the action can replace it.
        RecyclerView.Adapter<?> before = action == null ? null : list.getAdapter();
        if (action != null) action.run();
        // Relies on each finished load setting a new adapter object, which holds even for an empty
        // answer; a load that kept the old adapter would make this wait time out.
        idleUntil(() -> list.getAdapter() != before);
        shadowOf(getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        // Reads only the row views the RecyclerView has laid out, which can be fewer than the
        // adapter's items.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.title_utem_mod));
        }
        return titles;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * setup() runs create, start and resume, so the first catalog load and any dialog shown on
     * create begin here.
     */
    Mods_Activity mods() {
        return Robolectric.buildActivity(Mods_Activity.class).setup().get();
    }

    /**
     * Waits for the first load, clicks the given row and builds a Download_Activity from the
     * Intent the click started; row 0 is Sky Castle.
     */
    Download_Activity open(int row) throws InterruptedException {
        Mods_Activity mods = mods();
        titles(mods, null);
        ((RecyclerView) mods.findViewById(R.id.rv_main)).getChildAt(row).performClick();
        // Robolectric records started activities instead of launching them, so the Intent is taken
        // from the application's shadow and launched by hand.
        Intent opened = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Download_Activity.class, opened).setup().get();
    }

    /**
     * Clicks a button of the most recently shown dialog, then idles so the work that the click
     * posts runs before the test goes on.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    // install_item, then Yes in "Do you want to download it?"
    static void download(Download_Activity dl) {
        dl.findViewById(R.id.install_item).performClick();
        press(BUTTON_POSITIVE);
    }

    @Test
    public void launcherOpensTheList() {
        // Resolving the launch Intent through the package manager checks that the manifest makes
        // MainActivity the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.example.more");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(Mods_Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void listShowsTheAddonsThenHidesTheSpinner() throws Exception {
        Mods_Activity mods = mods();
        assertEquals(List.of("Sky Castle", "Robot Pets", "Furniture Set"), titles(mods, null));
        assertEquals(View.INVISIBLE, mods.findViewById(R.id.loading).getVisibility());
        // with the catalog out of reach the spinner stops and the failure is told
        Field client = ApiClint.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        // Binding port 0 and closing the socket at once yields a port that nothing in this test
        // listens on.
        ServerSocket gone = new ServerSocket(0);
        gone.close();
        System.setProperty("api.url", "http://localhost:" + gone.getLocalPort() + "/");
        // getClient() builds a client only while the static is null, so clearing it is what makes
        // the dead address take effect.
        client.set(null, null);
        try {
            Mods_Activity offline = mods();
            idleUntil(() -> offline.findViewById(R.id.loading).getVisibility() == View.INVISIBLE);
            assertEquals("Load error", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the address and clears the client again, so later tests rebuild it against
            // the catalog.
            System.setProperty("api.url", catalog.url);
            client.set(null, null);
        }
    }

    @Test
    public void categoryCardsReloadTheList() throws Exception {
        Mods_Activity mods = mods();
        titles(mods, null);
        assertEquals(List.of("Desert Temple", "Island Survival"), titles(mods, mods.findViewById(R.id.click_macwork)::performClick));
        assertEquals(List.of("Soft Colours"), titles(mods, mods.findViewById(R.id.click_mcpack)::performClick));
        titles(mods, mods.findViewById(R.id.click_all)::performClick);
        // Checked by item count, which unlike titles() also counts rows that were not laid out.
        assertEquals(6, ((RecyclerView) mods.findViewById(R.id.rv_main)).getAdapter().getItemCount());
    }

    @Test
    public void searchHidesTheKeyboardAndShowsMatchesOrSaysNone() throws Exception {
        Mods_Activity mods = mods();
        titles(mods, null);
        EditText search = mods.findViewById(R.id.seach_name);
        InputMethodManager keyboard = mods.getSystemService(InputMethodManager.class);
        // The keyboard is shown first so that the later check proves the search action hid it.
        keyboard.showSoftInput(search, 0);
        search.setText("castle");
        // The search starts on IME_ACTION_SEARCH, and the lower-case keyword still finds "Sky
        // Castle".
        assertEquals(List.of("Sky Castle"), titles(mods, () -> search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        search.setText("zzz");
        // No matches still yields a new, empty adapter, so titles() returns an empty list instead
        // of timing out, and the toast names the keyword.
        assertEquals(List.of(), titles(mods, () -> search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)));
        assertEquals("No results for: zzz", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateDialogAsksUntilAnswered() {
        SharedPreferences rating = app.getSharedPreferences("rating", 0);
        for (int button : new int[]{BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            // y at 0 makes the next activity show the rate dialog on create; either button must
            // store 1.
            rating.edit().putInt("y", 0).commit();
            mods();
            press(button);
            assertEquals(1, rating.getInt("y", 0));
        }
        // Expects the first started Intent to be the store page opened by the positive press, so
        // the negative press must start nothing.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getString(R.string.url_app), store.getDataString());
        // With y now 1, a fresh activity must show no dialog, so the latest dialog stays the one
        // from before.
        Dialog last = ShadowDialog.getLatestDialog();
        mods();
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rowOpensTheAddonThroughTheAdWhenOn() throws Exception {
        // The switch is on only while opening; AdsHelp here calls the listener at once, so the ad
        // path still reaches the detail screen, and it is reset before any assertion can fail with
        // it left on.
        MainActivity.on_iinter = "on";
        Download_Activity dl = open(0);
        MainActivity.on_iinter = null;
        View screen = dl.getWindow().getDecorView();
        assertEquals("Sky Castle", text(screen, R.id.title_item_download));
        assertEquals("A castle that floats above the clouds.", text(screen, R.id.text_item_doenload));
        assertEquals("Install Sky Castle (20KB)", text(screen, R.id.click_item_download));
        for (int id : new int[]{R.id.img_dowmload, R.id.img2_dowmload, R.id.img3_dowmload}) {
            // Images load off the main thread, so each ImageView is awaited until a drawable is
            // set.
            idleUntil(() -> ((ImageView) dl.findViewById(id)).getDrawable() != null);
        }
        assertEquals("Install Robot Pets (1MB)", text(open(1).getWindow().getDecorView(), R.id.click_item_download));
        // restored after the process was killed, when the static field is empty again
        Mods_Activity.api = null;
        Download_Activity restored = Robolectric.buildActivity(Download_Activity.class, dl.getIntent()).setup().get();
        assertEquals("Sky Castle", text(restored.getWindow().getDecorView(), R.id.title_item_download));
    }

    @Test
    public void closeFinishesTheDetail() throws Exception {
        Download_Activity dl = open(0);
        dl.findViewById(R.id.close_dl).performClick();
        assertTrue(dl.isFinishing());
    }

    @Test
    public void downloadSavesTheFileThenInstallsIt() throws Exception {
        Download_Activity dl = open(0);
        download(dl);
        idleUntil(() -> "Download successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The third dialog shown in this test is taken as the progress dialog, so adding or
        // removing an earlier dialog shifts this index.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(2);
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // Compares the saved file with a fresh fetch of the same URL, so the check does not depend
        // on what the file holds.
        byte[] served = new URL(catalog.url + "files/sky_castle.zip").openStream().readAllBytes();
        // The saved file takes the last part of the link as its name and lies in the app's
        // external files directory.
        File file = new File(dl.getExternalFilesDir(null), "sky_castle.zip");
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        View install = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Only the end of the message is fixed; its start may name the file.
        assertTrue(text(install, android.R.id.message).endsWith("Do you want to install it?"));
        press(BUTTON_POSITIVE);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The install Intent must carry a content URI under the com.example.more.provider
        // authority, not a file path, and grant the opener read access.
        assertEquals("content://com.example.more.provider/files/sky_castle.zip", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void missingFileIsADownloadError() throws Exception {
        // Gson's fromJson reads leniently, so unquoted names and single quotes parse; only the
        // button title and a link to a file the catalog lacks are set.
        ApiAddons gone = new Gson().fromJson("{title_click_dl: 'Gone', link_download: '" + catalog.url + "files/gone.zip'}", ApiAddons.class);
        Intent intent = new Intent(app, Download_Activity.class).putExtra("api", gone);
        Download_Activity dl = Robolectric.buildActivity(Download_Activity.class, intent).setup().get();
        download(dl);
        idleUntil(() -> "Download error".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download must leave no partial file behind.
        assertFalse(new File(dl.getExternalFilesDir(null), "gone.zip").exists());
    }

    @Test
    public void deniedStoragePermissionSaysSo() throws Exception {
        Download_Activity dl = open(0);
        String[] asked = shadowOf(dl).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // Answers the permission request by calling the result callback with its own request code,
        // as the system would.
        dl.onRequestPermissionsResult(shadowOf(dl).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Can not download", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Records the call so the test can tell that back ends the whole task and not only this
     * activity; the super call keeps the real behaviour.
     */
    public static class Leaving extends Mods_Activity {
        boolean wholeTask;

        @Override
        public void finishAffinity() {
            wholeTask = true;
            super.finishAffinity();
        }
    }

    @Test
    public void backLeavesTheWholeApp() {
        Leaving mods = Robolectric.buildActivity(Leaving.class).setup().get();
        mods.onBackPressed();
        assertTrue(mods.wholeTask);
    }

    @Test
    public void byteCountsChangeUnitAtEach1024() {
        assertEquals("1023 B", Download_Activity.humanReadableByteCountBin(1023));
        assertEquals("1.0 KB", Download_Activity.humanReadableByteCountBin(1024));
        // 1048524 / 1024 = 1023.949, just under the 1023.95 at which one-decimal rounding to
        // nearest would print 1024.0. This is the largest count that still prints 1023.9 KB under
        // such rounding.
        assertEquals("1023.9 KB", Download_Activity.humanReadableByteCountBin(1024 * 1024 - 52));
        assertEquals("1.0 MB", Download_Activity.humanReadableByteCountBin(1024 * 1024));
    }
}
