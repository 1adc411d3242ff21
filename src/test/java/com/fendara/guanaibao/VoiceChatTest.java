/*
 * Tests the voice chat for one watch: voice pushes shown in the open chat or kept for another
 * watch, paging through stored history, press-to-record with the too-short and cancel cases,
 * sending to the server, downloading clips and playing them. setUp grants the recording and
 * storage permissions, mounts external storage, logs in, and empties the rec folder so no clip
 * from an earlier test exists. Tests marked with the Microphone shadow can make a recorder's start
 * or stop fail. playerKnows supplies clip lengths to the media shadows before the screen asks for
 * them. closeChat shuts whatever chat controller a test leaves open.
 */
package com.fendara.guanaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.example.Command.db.dao.MultimediaRecordDao;
import com.example.Command.entity.MultimediaRecord;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.dao.UserprofileDao;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.view.DropdownListView;
import com.fendara.guanaibao.view.adapter.VoiceChatAdapter;
import com.fendara.guanaibao.view.fragmentActivity.SendVoiceFragAty;
import com.google.gson.JsonArray;
import com.sqlite.core.db.DbManager;
import com.zg118.service.XNService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 8: the voice chat with a watch (SendVoiceFragAty): receive, list, record and send, play. */
public class VoiceChatTest extends BabyTestBase {
    /**
     * Set by openChat or directly by a test; tests that close it themselves set it to null or
     * replace it, so closeChat doesn't close it twice.
     */
    private ActivityController<SendVoiceFragAty> chat;

    /** The microphone as a phone reports it: busy (start fails), or nothing captured yet (stop fails). */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * One entry per recorder, in the order their output files were set, so index 0 is the
         * first press's recorder; setUp clears it.
         */
        static final List<Microphone> OPENED = new ArrayList<>();
        static boolean busy;
        static boolean nothingCaptured;

        @Implementation
        protected void setOutputFile(String path) {
            // Each recorder is logged when its output file is set, which happens before start is
            // called.
            OPENED.add(this);
            super.setOutputFile(path);
        }

        @Implementation
        protected void start() {
            if (busy) {
                // Acts like a microphone in use by throwing from start.
                throw new IllegalStateException("start failed");
            }
            super.start();
        }

        @Implementation
        protected void stop() {
            // Also fails when start never got the recorder to the recording state.
            if (nothingCaptured || getState() != STATE_RECORDING) {
                throw new RuntimeException("stop failed");
            }
            super.stop();
        }
    }

    @Before
    public void setUp() throws Exception {
        Microphone.OPENED.clear();
        Microphone.busy = false;
        Microphone.nothingCaptured = false;
        // Granted up front, so permission checks pass without any prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logInAndLoadBabies();
        // listFiles returns null when the folder doesn't exist yet; the loop condition covers that
        // case.
        File[] clips = new File(app.getExternalFilesDir(null), "rec").listFiles();
        for (int i = 0; clips != null && i < clips.length; i++) {
            clips[i].delete();
        }
    }

    @After
    public void closeChat() {
        if (chat != null) {
            chat.pause().stop().destroy();
        }
    }

    private SendVoiceFragAty openChat() {
        chat = Robolectric.buildActivity(SendVoiceFragAty.class,
                new Intent(app, SendVoiceFragAty.class).putExtra("macid", WATCH)).setup();
        idle();
        return chat.get();
    }

    private DropdownListView list() {
        return (DropdownListView) chat.get().findViewById(R.id.message_chat_listview);
    }

    private VoiceChatAdapter adapter() {
        // The list has a header row, so its adapter wraps the VoiceChatAdapter.
        return (VoiceChatAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    /** Lily's (baby 201) record store on this phone. */
    private MultimediaRecordDao records() {
        // Each baby and watch pair has its own store, named by the baby id "201" followed by the
        // watch id.
        return DbManager.getInstance(app).getDao(MultimediaRecordDao.class, MultimediaRecord.class, "201" + WATCH);
    }

    private static MultimediaRecord received(String id, long addtime, String content) {
        MultimediaRecord record = new MultimediaRecord();
        record.setId(id);
        record.setAddtime(addtime);
        record.setContent(content);
        record.setInfoType("0");
        // target is the watch, so the record belongs to WATCH's chat.
        record.setTarget(WATCH);
        return record;
    }

    private String clipPath(String fileName) {
        // As the screen and the adapter spell it (getRecordPath).
        return app.getExternalFilesDir(null).getAbsolutePath() + File.separator + "/rec/" + fileName;
    }

    /** The media framework: a clip's length, under both spellings of its path the app uses. */
    private void playerKnows(String fileName, int ms) {
        // Example: ".../files//rec/v1.amr" and the File-normalized ".../files/rec/v1.amr" are both
        // registered, since a shadow lookup only matches an exact string.
        for (String path : new String[] {clipPath(fileName), new File(clipPath(fileName)).getPath()}) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        }
    }

    /** The clips the server holds for WATCH (the seed's first watch). */
    private JsonArray serverVoices() {
        synchronized (server.state()) {
            // Index 0 is WATCH; the copy lets the caller read it after the lock is released.
            return server.state().getAsJsonArray("Watches").get(0).getAsJsonObject().getAsJsonArray("Voices").deepCopy();
        }
    }

    @Test
    public void voicePushWithThatWatchsChatOpenShowsClipAtOnceWithoutNotification() {
        openChat();

        XNService.deliver("15", "[{\"Macid\":\"" + WATCH + "\",\"Content\":\"v1.amr\",\"DataType\":\"0\",\"FullName\":\"Tom\"}]");
        idle();

        assertEquals(1, adapter().getCount());
        assertEquals("v1.amr", ((MultimediaRecord) adapter().getItem(0)).getContent());
        // A clip for the chat that is open posts no notification at all.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void anotherWatchsClipWhileAChatIsOpenIsKeptForThatWatchsChat() throws Exception {
        String tomsWatch = "860000000000003";
        synchronized (server.state()) {
            // The second baby now uses another watch; logging in again stores that change on the
            // phone.
            server.state().getAsJsonArray("Babies").get(1).getAsJsonObject().addProperty("Macid", tomsWatch);
        }
        logInAndLoadBabies();
        openChat();

        XNService.deliver("15", "[{\"Macid\":\"" + tomsWatch + "\",\"Content\":\"v2.amr\",\"DataType\":\"0\",\"FullName\":\"Tom\"}]");
        idle();
        // The other watch's clip is not added to the chat that is open.
        assertEquals(0, adapter().getCount());
        // Closed before the second chat is built; closeChat then closes the second one.
        chat.pause().stop().destroy();

        chat = Robolectric.buildActivity(SendVoiceFragAty.class,
                new Intent(app, SendVoiceFragAty.class).putExtra("macid", tomsWatch)).setup();
        idle();
        assertEquals(1, adapter().getCount());
        assertEquals("v2.amr", ((MultimediaRecord) adapter().getItem(0)).getContent());
    }

    @Test
    public void chatForWatchWithNoStoredBabyClosesInsteadOfFailing() {
        chat = Robolectric.buildActivity(SendVoiceFragAty.class,
                new Intent(app, SendVoiceFragAty.class).putExtra("macid", "860000000000009")).setup();
        // An unknown watch has no baby row, so the screen finishes immediately.
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void openingChatShowsNewestStoredRecordsOldestFirstAndPullingDownLoadsTwentyOlder() throws Exception {
        // Records 1 to 45 with addtime 1000 to 45000.
        for (int i = 1; i <= 45; i++) {
            records().insert(received("" + i, i * 1000L, "old" + i + ".amr"));
        }
        openChat();
        // The first page holds the newest 20 (records 26 to 45), oldest first: item 0 is 26000 and
        // item 19 is 45000.
        assertEquals(20, adapter().getCount());
        assertEquals(26000L, ((MultimediaRecord) adapter().getItem(0)).getAddtime());
        assertEquals(45000L, ((MultimediaRecord) adapter().getItem(19)).getAddtime());

        // The list must be at its top for the drag to count as a pull-down.
        list().setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // A drag from y = 5 down to y = 400, with all three events sharing downTime t.
        list().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        list().onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list().onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
        // The pull loads the 20 before that page (records 6 to 25), giving 40 items that start at
        // 6000; records 1 to 5 are not loaded.
        waitFor(() -> adapter().getCount() == 40);
        assertEquals(6000L, ((MultimediaRecord) adapter().getItem(0)).getAddtime());
    }

    /** Touches the activity at the record button's centre, moved up by dy. */
    private void touch(int action, int dy) {
        View button = chat.get().findViewById(R.id.btn_rcd);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Sent to the activity rather than to the button, so the touch is routed as it would be on
        // a device.
        chat.get().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + button.getWidth() / 2,
                at[1] + button.getHeight() / 2 - dy, 0));
    }

    /** The microphone: what the recorder records into the screen's current file. */
    private File speak() throws Exception {
        // recordFileName names the current file only after an ACTION_DOWN has started a recording.
        File file = new File(clipPath((String) ReflectionHelpers.getField(chat.get(), "recordFileName")));
        FileOutputStream out = new FileOutputStream(file);
        // A few bytes make the file exist with content when the screen sends it.
        out.write("#!AMR\n".getBytes());
        out.close();
        return file;
    }

    @Test
    public void holdingRecordsAndReleasingSendsClipShownAsSentWithItsLength() throws Exception {
        openChat();
        touch(MotionEvent.ACTION_DOWN, 0);
        speak();
        // A real wait of more than 1 s, so the press is long enough to send, unlike the immediate
        // release in the too-short test.
        Thread.sleep(1100);
        touch(MotionEvent.ACTION_UP, 0);
        // Polls for up to 10 s of real time until the server holds a second clip beside the seeded
        // one.
        for (long end = System.currentTimeMillis() + 10000; serverVoices().size() < 2; Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        String stored = serverVoices().get(1).getAsJsonObject().get("FileName").getAsString();
        // 2300 ms is shown as "3''", so lengths are rounded up to whole seconds.
        playerKnows(stored, 2300);
        // Child 0 is the list's header, so the first clip's row is child 1.
        waitFor(() -> list().getChildCount() == 2
                        && "3''".equals(((TextView) list().getChildAt(1).findViewById(R.id.tv_chatcontent)).getText().toString()));
        MultimediaRecord sent = (MultimediaRecord) adapter().getItem(0);
        assertTrue(sent.isUser());
        assertEquals(stored, sent.getContent());
    }

    @Test
    public void clipSentAfterAnotherAccountSignsInIsKeptInThatAccountsHistory() throws Exception {
        openChat();
        chat.pause().stop().destroy();
        // Saved as the current user with baby 203 selected; the following login makes later
        // requests run under this account.
        Userprofile ben = new Userprofile();
        ben.username = "ben@example.com";
        ben.pwd = "ben456";
        ben.mds = "";
        UserprofileDao.getInstance(app).saveUserprofile(ben);
        AppHelper.saveBabyId(app, "203");
        logInAndLoadBabies();
        chat = Robolectric.buildActivity(SendVoiceFragAty.class,
                new Intent(app, SendVoiceFragAty.class).putExtra("macid", "860000000000002")).setup();
        idle();

        touch(MotionEvent.ACTION_DOWN, 0);
        speak();
        Thread.sleep(1100);
        touch(MotionEvent.ACTION_UP, 0);
        waitFor(() -> adapter().getCount() == 1);
        // The sent clip is expected in a history queried under the new account's name, not the
        // first account's.
        Cursor history = com.fendara.guanaibao.database.DbManager.getInstance(app)
                .query("ben@example.com", new String[0], new String[0], null, null, null);
        assertEquals(1, history.getCount());
        history.close();
    }

    @Test
    public void releasingWithinOneSecondOrOnCancelAreaSendsNothing() throws Exception {
        SendVoiceFragAty screen = openChat();
        touch(MotionEvent.ACTION_DOWN, 0);
        // Releasing at once shows the too-short hint and sends nothing.
        touch(MotionEvent.ACTION_UP, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());

        // One second lets the hint go away before the next press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_DOWN, 0);
        File clip = speak();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Moves 200 px up from the button while still holding, toward the cancel area.
        touch(MotionEvent.ACTION_MOVE, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View cancel = screen.findViewById(R.id.del_re);
        int[] at = new int[2];
        cancel.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Released over the cancel view's centre.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + cancel.getWidth() / 2,
                at[1] + cancel.getHeight() / 2, 0));

        // A cancelled clip's file is deleted at once.
        assertFalse(clip.exists());
        // Gives any upload time to run; the server must still hold only its seeded clip.
        Thread.sleep(300);
        idle();
        assertEquals(1, serverVoices().size());
        assertEquals(0, adapter().getCount());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void busyMicrophoneIsLetGoAndTheNextPressRecords() throws Exception {
        Microphone.busy = true;
        openChat();
        touch(MotionEvent.ACTION_DOWN, 0);
        // A recorder whose start failed has already been released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.OPENED.get(0).getState());
        touch(MotionEvent.ACTION_UP, 0);
        // Cleared so that the next press can start.
        Microphone.busy = false;
        nextPressRecords();
    }

    @Test
    @Config(shadows = Microphone.class)
    public void releasingBeforeAnythingIsCapturedFreesTheMicrophoneForTheNextPress() throws Exception {
        Microphone.nothingCaptured = true;
        openChat();
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_UP, 0);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.OPENED.get(0).getState());
        nextPressRecords();
    }

    /** Presses again once the first press's hint has gone: that press records with a recorder of its own. */
    private void nextPressRecords() {
        // Waits until the first press's hint has gone before pressing again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_DOWN, 0);
        // A new recorder is created rather than reusing the released one.
        assertEquals(2, Microphone.OPENED.size());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, Microphone.OPENED.get(1).getState());
        touch(MotionEvent.ACTION_UP, 0);
    }

    @Test
    @Config(shadows = Microphone.class)
    public void closingChatWhileRecordingStopsTheRecorderAndTheVolumePolling() throws Exception {
        openChat();
        touch(MotionEvent.ACTION_DOWN, 0);
        chat.pause().stop().destroy();
        chat = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.OPENED.get(0).getState());
        // Duration.ZERO here means nothing is left scheduled on the main looper, so the volume
        // polling has stopped.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void missingClipIsDownloadedThenPlaysAnimatedAndSecondTapStops() throws Exception {
        // The record exists but its file doesn't, so opening the chat has to download the clip.
        records().insert(received("1", 1000L, "v1.amr"));
        // 1000 ms is shown as "1''", which is how the wait below knows the length was read.
        playerKnows("v1.amr", 1000);
        assertFalse(new File(clipPath("v1.amr")).exists());
        openChat();
        final MultimediaRecord clip = (MultimediaRecord) adapter().getItem(0);
        waitFor(() -> "1''".equals(clip.getTimeLen()));
        assertTrue(new File(clipPath("v1.amr")).exists());

        // The adapter's single player, which plays every clip.
        MediaPlayer player = ReflectionHelpers.getField(adapter(), "mediaPlayer");
        // Child 1 is the first clip's row, after the header.
        TextView bubble = (TextView) list().getChildAt(1).findViewById(R.id.tv_chatcontent);
        bubble.performClick();
        // While a clip plays, the bubble's background is an animation.
        AnimationDrawable animation = (AnimationDrawable) bubble.getBackground();
        assertTrue(player.isPlaying());
        assertTrue(animation.isRunning());

        // Tapping the same bubble again stops both the playback and the animation.
        bubble.performClick();
        assertFalse(player.isPlaying());
        assertFalse(animation.isRunning());
    }

    @Test
    public void closingChatWithNoClipPlayingReleasesThePlayer() {
        openChat();
        MediaPlayer player = ReflectionHelpers.getField(adapter(), "mediaPlayer");
        chat.pause().stop().destroy();
        chat = null;
        // END is the state a MediaPlayer enters once release() has been called.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
