/*
 * Checks how the push service's deliver turns alarm (type "1") and voice (type "15") payloads into
 * notification id 1 when no chat is open. The title, text and defaults come from the payload and
 * the stored baby rows, and tapping the notification starts a screen for the watch named in the
 * payload. Every test logs in and loads babies first, so a known watch can be matched to its baby.
 */
package com.fendara.guanaibao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.Command.entity.MultimediaRecord;
import com.fendara.guanaibao.view.fragmentActivity.InfoCenterFragAty;
import com.fendara.guanaibao.view.fragmentActivity.NotificationBarFragAty;
import com.fendara.guanaibao.view.fragmentActivity.SendVoiceFragAty;
import com.zg118.service.XNService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Issue 8: alarm and voice pushes arriving through the push service while no chat is open. */
public class PushJobsTest extends BabyTestBase {
    @Before
    public void logIn() throws Exception {
        // Stores the account's baby rows, which the notification title is looked up from.
        logInAndLoadBabies();
    }

    private Notification notification() {
        // Runs the main-looper work that deliver queued, so the notification is posted before it
        // is read.
        idle();
        // Both push kinds are read back as notification id 1.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private Intent tap(Notification notification) throws Exception {
        // Fires the PendingIntent the way a tap would; next() then returns the activity intent it
        // started.
        notification.contentIntent.send();
        return next();
    }

    @Test
    public void alarmPushNotifiesWithBabyNameAndChosenSettingAndOpensMessageCentre() throws Exception {
        // Choosing vibration on the settings screen before the push is what makes the
        // notification's defaults DEFAULT_VIBRATE.
        Robolectric.setupActivity(NotificationBarFragAty.class).findViewById(R.id.rb_vibration).performClick();

        XNService.deliver("1", "[{\"classify\":\"1\",\"macid\":\"" + WATCH + "\"}]");

        Notification n = notification();
        assertEquals("Lily", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.sos_alarm), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
        Intent opened = tap(n);
        assertEquals(InfoCenterFragAty.class.getName(), opened.getComponent().getClassName());
        assertEquals(WATCH, opened.getStringExtra("macid"));
    }

    @Test
    public void unknownAlarmTypeOfUnknownWatchIsShownAsLeavingUnderAppName() {
        // No stored baby has this Macid, so the title falls back to the app name; classify "3" is
        // shown with the leave-alarm text.
        XNService.deliver("1", "[{\"classify\":\"3\",\"macid\":\"860000000000009\"}]");

        Notification n = notification();
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.leave_alarm), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void voicePushWithNoChatOpenNotifiesSenderAndOpensChat() throws Exception {
        // The sender's FullName becomes the prefix of the text, followed by ":".
        XNService.deliver("15", "[{\"Macid\":\"" + WATCH + "\",\"Content\":\"v1.amr\",\"DataType\":\"0\",\"FullName\":\"Tom\"}]");

        Notification n = notification();
        assertEquals("Tom:" + app.getString(R.string.xhj_voice_info), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = tap(n);
        assertEquals(SendVoiceFragAty.class.getName(), opened.getComponent().getClassName());
        assertEquals(WATCH, opened.getStringExtra("macid"));
        // The chat is built from the tapped intent, so the clip has to be stored where the chat
        // loads it from; the last adapter item is the newest.
        ActivityController<SendVoiceFragAty> chat = Robolectric.buildActivity(SendVoiceFragAty.class, opened).setup();
        ListAdapter clips = ((ListView) chat.get().findViewById(R.id.message_chat_listview)).getAdapter();
        assertEquals("v1.amr", ((MultimediaRecord) clips.getItem(clips.getCount() - 1)).getContent());
        // Closed here because this test builds the chat itself.
        chat.pause().stop().destroy();
    }
}
