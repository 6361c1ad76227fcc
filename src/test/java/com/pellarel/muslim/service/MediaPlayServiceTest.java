/*
 * Exercises MediaPlayService under Robolectric through its binder, the reading screen's buttons
 * and the foreground notification. setUp unpacks the data asset, mounts storage, makes
 * Robolectric's MediaPlayer derive each clip's length from the downloaded file, then creates and
 * binds the service and records every listener callback as a string in events. Tests start
 * playback through playVerse or clicks, then poll with waitFor while idling the main looper until
 * the binder reports the expected sura, aya and state. The fields events, played and binder are
 * shared by the helpers and assertions.
 */
package com.pellarel.muslim.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarel.muslim.R;
import com.pellarel.muslim.activity.QuranContentActivity;
import com.pellarel.muslim.service.MediaPlayService.PlayerState;
import com.pellarel.muslim.util.ZipUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The reading screen joins the service by binding it and driving its MediaPlayBinder (Robolectric
 * hands it the binder of the real service); the stub server answers the clip URLs and Robolectric's
 * MediaPlayer plays the downloaded files.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private ServiceController<MediaPlayService> controller;
    private MediaPlayService service;
    private MediaPlayBinder binder;
    private File played;

    @Before
    public void setUp() throws Exception {
        // The bundled db.zip asset is unpacked into the files directory before the service or
        // reading screen is built.
        ZipUtil.unzipFile(app.getAssets().open("db.zip"), app.getFilesDir().getAbsolutePath());
        // Storage starts mounted. failuresAreReported later sets it to removed to reach the
        // no-storage message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As a device decodes a file on storage: the stub's clip is 32 kbit/s.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // The provider also records which file was last handed to the player, so tests can
            // check where it was saved or break it.
            played = find(ds, Environment.getExternalStorageDirectory());
            // At 32 kbit/s a file plays 4 bytes per millisecond, so its length divided by 4 is its
            // length in milliseconds. For example, a 2304-byte clip lasts 576 ms.
            return played == null ? null : new ShadowMediaPlayer.MediaInfo((int) (played.length() / 4), 0);
        });
        controller = Robolectric.buildService(MediaPlayService.class).create();
        service = controller.get();
        // The binder is taken straight from onBind, so the tests and the reading screen drive the
        // same service object.
        binder = (MediaPlayBinder) service.onBind(new Intent(app, MediaPlayService.class));
        // Each callback becomes a string such as "play 1:2" or "stop 1", which tests look up in
        // events or compare in order.
        binder.registerMediaPlayStateListener(new IMediaPlayStateListener() {
            public void onPause(int sura) { events.add("pause " + sura); }
            public void onResume(int sura) { events.add("resume " + sura); }
            public void onPlay(int sura, int aya) { events.add("play " + sura + ":" + aya); }
            public void onStop(int sura) { events.add("stop " + sura); }
            public void onDownload(int sura) { events.add("download " + sura); }
            public void onDownloadFailed(int sura) { events.add("failed " + sura); }
            public void onPlayError(int sura) { events.add("error " + sura); }
        });
    }

    /**
     * Searches the directory tree for the file whose DataSource equals the one the player
     * received. It returns null when nothing matches, and a null from listFiles counts as an empty
     * directory.
     */
    private static File find(DataSource ds, File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File f = files[i].isDirectory() ? find(ds, files[i]) : files[i];
            if (f != null && DataSource.toDataSource(f.getAbsolutePath()).equals(ds)) {
                return f;
            }
        }
        return null;
    }

    private void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Waiting is capped at 10 seconds. Each pass idles the main looper so posted callbacks
        // run, then sleeps so background download work can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The final check makes a timeout fail the test instead of passing silently.
        assertTrue(cond.getAsBoolean());
    }

    private void waitForPlaying(int sura, int aya) throws InterruptedException {
        waitFor(() -> binder.getPlayerState() == PlayerState.STATE_STARTED
                && binder.getPlayingSura() == sura && binder.getPlayingAya() == aya);
        assertTrue(binder.isPlaying());
    }

    private View notification() {
        // Inflates the last foreground notification's content view into a real View so its text
        // and drawables can be read and its buttons clicked.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    /** Taps a notification button; the system delivers the started intents to onStartCommand. */
    private void press(int id) {
        notification().findViewById(id).performClick();
        // Robolectric records started services instead of delivering them, so each queued intent
        // is fed to onStartCommand by hand until none is left.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            controller.withIntent(i).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertNotification(int aya, int buttonRes) {
        View view = notification();
        assertEquals("Al-Fatihah", ((TextView) view.findViewById(R.id.sura_title_tv)).getText().toString());
        assertEquals(app.getString(R.string.verse2, aya), ((TextView) view.findViewById(R.id.verse_number_tv)).getText().toString());
        ImageView button = (ImageView) view.findViewById(R.id.notif_pause_btn);
        assertEquals(buttonRes, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    private static int shown(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void readingScreenPlaysDownloadedClip_controlsActOnServiceAndNotification() throws Exception {
        // Binding the service from the activity returns this test's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayService.class), binder);
        Activity reader = Robolectric.buildActivity(QuranContentActivity.class,
                new Intent(app, QuranContentActivity.class).putExtra("sura", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View play = reader.findViewById(R.id.play_button);

        play.performClick();
        // The download is already running when the click returns, and the play button shows the
        // downloading icon.
        assertTrue(binder.isDownloading(1));
        assertEquals(R.drawable.ic_media_downloading, shown(play));
        waitForPlaying(1, 1);
        assertFalse(binder.isDownloading(1));
        // The clip is saved under muslim/music on external storage and is not empty.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "muslim/music"), played.getParentFile());
        assertTrue(played.length() > 0);
        assertEquals(R.drawable.ic_pause_button, shown(play));
        assertNotification(1, R.drawable.ic_pause_button);

        // A second click pauses playback. The icons then switch back to play.
        play.performClick();
        assertEquals(PlayerState.STATE_PAUSED, binder.getPlayerState());
        assertFalse(binder.isPlaying());
        assertEquals(R.drawable.ic_play_chapter, shown(play));
        assertNotification(1, R.drawable.ic_play_chapter);
        // The notification button toggles both ways and the reading screen's icon follows the
        // service state.
        press(R.id.notif_pause_btn);
        assertTrue(binder.isPlaying());
        assertEquals(R.drawable.ic_pause_button, shown(play));
        press(R.id.notif_pause_btn);
        assertFalse(binder.isPlaying());
        play.performClick();
        assertTrue(binder.isPlaying());

        reader.findViewById(R.id.play_next_line_button).performClick();
        waitForPlaying(1, 2);
        assertNotification(2, R.drawable.ic_pause_button);
        reader.findViewById(R.id.play_prev_line_button).performClick();
        // The previous aya's clip is already on storage, so going back starts no download.
        assertFalse(binder.isDownloading(1)); // on storage already
        waitForPlaying(1, 1);
        press(R.id.notif_next_btn);
        waitForPlaying(1, 2);

        // Removing the notification resets the service to idle with sura -1, ends foreground mode
        // and leaves no notification posted.
        press(R.id.notif_remove_btn);
        assertEquals(PlayerState.STATE_IDLE, binder.getPlayerState());
        assertFalse(binder.isPlaying());
        assertEquals(-1, binder.getPlayingSura());
        assertEquals(R.drawable.ic_play_chapter, shown(play));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        play.performClick();
        waitForPlaying(1, 1);
        // The stop button has the same effect as removing the notification.
        reader.findViewById(R.id.stop_play_button).performClick();
        assertEquals(PlayerState.STATE_IDLE, binder.getPlayerState());
        assertEquals(R.drawable.ic_play_chapter, shown(play));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /** Plays a clip through to its end (the stub's clip lasts 576 ms). */
    private void finishClip() {
        // Idling 600 ms, just past the 576 ms clip, lets the completion callback fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void readerScrollsToThePlayingAyaOnlyWithAutoScroll() throws Exception {
        // Auto-scroll is turned off before the reading screen is built.
        app.getSharedPreferences("user_pref.pref", 0).edit().putBoolean("pref_auto_scroll", false).commit();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayService.class), binder);
        Activity reader = Robolectric.buildActivity(QuranContentActivity.class,
                new Intent(app, QuranContentActivity.class).putExtra("sura", 1)).setup().get();
        ListView list = reader.findViewById(R.id.quran_content);

        binder.playVerse(2, 20);
        waitForPlaying(2, 20);
        assertEquals(0, list.getFirstVisiblePosition());
        // List positions are zero-based, so aya 20 is row 19. It keeps the highlight colour while
        // the list stays at the top.
        assertEquals(0xffe1d9ca, ((ColorDrawable) list.getAdapter().getView(19, null, list).getBackground()).getColor());

        app.getSharedPreferences("user_pref.pref", 0).edit().putBoolean("pref_auto_scroll", true).commit();
        binder.playVerse(2, 30);
        waitForPlaying(2, 30);
        // With auto-scroll on, aya 30 brings row 29 to the top.
        assertEquals(29, list.getFirstVisiblePosition());
    }

    @Test
    public void repeatPlaysEachAyaAgainBeforeTheNext() throws Exception {
        // A repeat count of 2 means an aya plays three times in all: once, then twice again, and
        // only then the next aya.
        app.getSharedPreferences("user_pref.pref", 0).edit().putInt("pref_repeat", 2).commit();
        binder.playVerse(1, 3);
        waitForPlaying(1, 3);
        for (int again = 0; again < 2; again++) {
            finishClip();
            waitForPlaying(1, 3);
        }
        finishClip();
        waitForPlaying(1, 4);
        // the count starts again for the next aya
        finishClip();
        // Aya 4 is played again, which shows the repeat count was reset for it.
        waitForPlaying(1, 4);
    }

    @Test
    public void atSuraEndPlayRuleDecides() throws Exception {
        // Nothing saved: the audio settings show "next sura", so that is what follows.
        binder.playVerse(1, 7);
        // Aya 7 is the last of sura 1, so the end of its clip applies the play rule.
        waitForPlaying(1, 7);
        finishClip();
        waitForPlaying(2, 1);

        // Rule 1 restarts the same sura at aya 1.
        app.getSharedPreferences("user_pref.pref", 0).edit().putInt("pref_play_rule", 1).commit();
        binder.playVerse(1, 7);
        waitForPlaying(1, 7);
        finishClip();
        waitForPlaying(1, 1);

        // Stop: the clip before the last goes on to the last aya, which ends playback.
        app.getSharedPreferences("user_pref.pref", 0).edit().putInt("pref_play_rule", 0).commit();
        binder.playVerse(1, 6);
        waitForPlaying(1, 6);
        // Clearing events leaves only the callbacks caused by the end of playback.
        events.clear();
        finishClip();
        waitForPlaying(1, 7);
        finishClip();
        assertEquals(PlayerState.STATE_IDLE, binder.getPlayerState());
        assertEquals(-1, binder.getPlayingSura());
        assertTrue(events.contains("stop 1"));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aClipStillDownloadingWhenTheServiceIsDestroyedIsNotPlayed() throws Exception {
        // playVerse starts the download without waiting for it to finish.
        binder.playVerse(1, 2);
        assertTrue(binder.isDownloading(1));
        controller.destroy();
        // The download has ended once the serial executor runs the next task.
        CountDownLatch downloaded = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this latch counts down only after the queued
        // download task has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
        assertTrue(downloaded.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // No player exists after destroy, and no play callback came for the clip that was still
        // downloading.
        assertNull(service.getPlayer());
        assertFalse(events.contains("play 1:2"));
    }

    @Test
    public void failuresAreReported() throws Exception {
        // Sura 1 has 7 ayas: the server has no clip for an 8th.
        binder.playVerse(1, 8);
        // Waits until the failed download is reported for sura 1.
        waitFor(() -> events.contains("failed 1"));
        assertEquals(app.getString(R.string.toast_download_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, binder.getPlayingSura());
        assertFalse(binder.isDownloading(1));
        String[] left = new File(Environment.getExternalStorageDirectory(), "muslim/music").list();
        // No partial file is left behind. A missing directory lists as null, which counts as zero
        // files.
        assertEquals(0, left == null ? 0 : left.length);

        // A clip on storage that the player can't read: an error, and nothing plays.
        binder.playVerse(1, 2);
        // Playing once records the clip's file in played, so that exact data source can be made to
        // fail next.
        waitForPlaying(1, 2);
        ShadowMediaPlayer.addException(DataSource.toDataSource(played.getAbsolutePath()), new IOException("corrupt"));
        events.clear();
        binder.playVerse(1, 2);
        // The failing clip yields exactly a stop and then an error callback, already by the time
        // playVerse returns.
        assertEquals(Arrays.asList("stop 1", "error 1"), events);
        assertEquals(PlayerState.STATE_IDLE, binder.getPlayerState());

        // Without an active network, playVerse only shows a message and starts no download.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        binder.playVerse(1, 1);
        assertEquals(app.getString(R.string.network_is_not_available), ShadowToast.getTextOfLatestToast());
        assertFalse(binder.isDownloading(1));

        // With storage removed, playVerse shows a message instead of downloading.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        binder.playVerse(1, 1);
        assertEquals(app.getString(R.string.toast_sd_none), ShadowToast.getTextOfLatestToast());
        assertFalse(binder.isDownloading(1));
    }
}
