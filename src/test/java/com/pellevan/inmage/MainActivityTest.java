/*
 * Robolectric tests of MainActivity's drawer navigation, the update dialog fed by a text file
 * fetched over HTTP, Util.addFile's media store lookup, and the rate dialog's launch-count and
 * two-day rules. Each launch builds a new activity, while preferences persist across launches
 * inside a test, so the tests move stored times back instead of waiting. The update dialog arrives
 * asynchronously, so the tests poll the main looper for it.
 */
package com.pellevan.inmage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.pellevan.inmage.album.AlbumFragment;
import com.pellevan.inmage.camera.CameraFragment;
import com.pellevan.inmage.news.NewsFragment;
import com.pellevan.inmage.settings.SettingsFragment;
import com.pellevan.inmage.store.StoreFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Two days in milliseconds: 2 x 24 x 60 x 60 x 1000 = 172800000.
     */
    static final long DAYS_2 = 2 * 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() throws Exception {
        standin.Host.start();
    }

    static MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper so posted results
     * run; if no new dialog shows, the old one comes back and the caller's message check fails.
     */
    static AlertDialog waitForUpdateDialog(AlertDialog old) throws InterruptedException {
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == old; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Advances the looper clock one second so the drawer's timed work runs, then computes the
     * slide and runs what that posts.
     */
    static void settle(DrawerLayout drawer) {
        shadowOf(drawer.getContext().getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the drawer slides at draw time, which Robolectric does not run
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerEntriesOpenTheirPages() {
        MainActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Paired by index; the camera entry is last, so the loop ends on the camera page.
        int[] entries = {R.id.menu_album, R.id.menu_news, R.id.menu_store, R.id.menu_settings, R.id.menu_camera};
        Class<?>[] pages = {AlbumFragment.class, NewsFragment.class, StoreFragment.class, SettingsFragment.class, CameraFragment.class};
        for (int i = 0; i < entries.length; i++) {
            // The drawer is closed at each loop start, since each entry click closes it, so this
            // call opens it.
            activity.openOrCloseMenu();
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            activity.findViewById(entries[i]).performClick();
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertEquals(pages[i], page(activity).getClass());
        }
    }

    @Test
    public void updateDialogForNewNameOnlyOpensStoreOrNews() throws Exception {
        MainActivity activity = launch();
        // The first launch shows the new filter pack dialog, and its positive button opens the
        // store page.
        AlertDialog dialog = waitForUpdateDialog(null);
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("NEW Filter Pack"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page(activity) instanceof StoreFragment);

        // answered: the next check (two days later) finds the same name and asks nothing
        SettingsHelper.setLongValue(activity, "last_check", 0);
        launch();
        // About a second of polling gives a dialog time to appear; the same latest dialog means
        // none was shown.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // a news update opens the news page
        standin.NewsServer.stop();
        // Serves only the update file, with a news-type body and a new name; other paths in the
        // context get 404, and length -1 sends no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/ads/", exchange -> {
            byte[] body = "type=news\r\nname=news_2\r\n".getBytes("UTF-8");
            boolean update = exchange.getRequestURI().getPath().equals("/ads/hypocam_update.txt");
            exchange.sendResponseHeaders(update ? 200 : 404, update ? body.length : -1);
            exchange.getResponseBody().write(update ? body : new byte[0]);
            exchange.close();
        });
        server.start();
        try {
            SettingsHelper.setLongValue(activity, "last_check", 0);
            activity = launch();
            dialog = waitForUpdateDialog(dialog);
            assertTrue(shadowOf(dialog).getMessage().toString().startsWith("News have been updated"));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(page(activity) instanceof NewsFragment);
        } finally {
            server.stop(0);
            standin.NewsServer.start();
        }
    }

    @Test
    public void mediaStoreAnswersAFileItKnowsWithItsRow() {
        MainActivity activity = launch();
        MyUri added = Util.addFile(activity.getContentResolver(), null, 0, null, "/sdcard/DCIM/known.jpg");
        // The second call for the same path returns the same content Uri, so a known file gets its
        // existing row rather than a new one.
        assertEquals("content", added.uri().getScheme());
        assertEquals(added.uri(), Util.addFile(activity.getContentResolver(), null, 0, null, "/sdcard/DCIM/known.jpg").uri());
    }

    @Test
    public void rateDialogFromThirdLaunchAfterTwoDays() {
        // A last check far in the future stops the update check, so the only dialog is the rate
        // dialog.
        SettingsHelper.setLongValue(RuntimeEnvironment.getApplication(), "last_check", Long.MAX_VALUE / 2); // no update check
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.pellevan.inmage.appirater", 0);
        launch();
        launch();
        // Moves the first launch back two days less a minute, so the third launch is one minute
        // short.
        prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - DAYS_2 + 60000).commit();
        launch();
        assertNull(ShadowDialog.getLatestDialog()); // third launch, but not two days yet

        // One more minute back makes it exactly two days, so the fourth launch shows the dialog.
        prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - 60000).commit();
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Later closes the dialog and starts a two-day reminder wait.
        dialog.findViewById(R.id.rateLater).performClick();
        assertFalse(dialog.isShowing());
        launch();
        assertSame(dialog, ShadowDialog.getLatestDialog()); // reminded less than two days ago

        // Moving the reminder time two days back makes the next launch show a new dialog.
        prefs.edit().putLong("date_reminder_pressed", prefs.getLong("date_reminder_pressed", 0) - DAYS_2).commit();
        launch();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();
        launch();
        assertSame(dialog, ShadowDialog.getLatestDialog()); // "no": never again

        // Clearing dont_show allows a new dialog; its rate button opens the store's details page
        // for this package and stops all further dialogs.
        prefs.edit().remove("dont_show").commit();
        MainActivity activity = launch();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=com.pellevan.inmage", shadowOf(activity).getNextStartedActivity().getDataString());
        launch();
        assertSame(dialog, ShadowDialog.getLatestDialog()); // rated: never again
    }
}
