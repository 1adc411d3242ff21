package com.fendara.guanaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.example.Command.entity.MultimediaRecord;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.dao.BabyInfoDao;
import com.fendara.guanaibao.dao.ChatRecordDao;
import com.fendara.guanaibao.dao.ConfigsDao;
import com.fendara.guanaibao.dao.UserprofileDao;
import com.fendara.guanaibao.request.GetBabyListRequest;
import com.fendara.guanaibao.request.LoginRequest;
import com.fendara.guanaibao.server.TrackerServer;
import com.fendara.guanaibao.view.fragmentActivity.InfoCenterFragAty;
import com.fendara.guanaibao.view.fragmentActivity.NotificationBarFragAty;
import com.fendara.guanaibao.view.fragmentActivity.SendVoiceFragAty;
import com.zg118.service.XNService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

/** Issue 8: alarm and voice pushes arriving through the push service while no chat is open. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    static final String WATCH = "860000000000001";
    private TrackerServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TrackerServer.start(null);
        app = RuntimeEnvironment.getApplication();
        logInAndLoadBabies(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in as the seed's anna (baby Lily wears WATCH) and stores her babies, as the login and main screens do. */
    static void logInAndLoadBabies(final Context context) throws Exception {
        // Each test has a new Application, while the app's DAOs keep the context they were first made with.
        for (Class<?> single : new Class<?>[] {com.fendara.guanaibao.database.DbManager.class, BabyInfoDao.class,
                ChatRecordDao.class, ConfigsDao.class, UserprofileDao.class}) {
            ReflectionHelpers.setStaticField(single, "instance", null);
        }
        Userprofile user = new Userprofile();
        user.username = "anna@example.com";
        user.pwd = "anna123";
        final boolean[] done = {false};
        new LoginRequest(context, user, false, false, new NetCallback.NetworkCallback() {
            @Override
            public void onSuccess(List records) {
                new GetBabyListRequest(context, false, false, new NetCallback.NetworkCallback() {
                    @Override
                    public void onSuccess(List records) {
                        done[0] = true;
                    }
                });
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private Notification notification() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void alarmPushNotifiesWithBabyNameAndChosenSettingAndOpensMessageCentre() throws Exception {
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
        XNService.deliver("1", "[{\"classify\":\"3\",\"macid\":\"860000000000009\"}]");

        Notification n = notification();
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.leave_alarm), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void voicePushWithNoChatOpenNotifiesSenderAndOpensChat() throws Exception {
        XNService.deliver("15", "[{\"Macid\":\"" + WATCH + "\",\"Content\":\"v1.amr\",\"DataType\":\"0\",\"FullName\":\"Tom\"}]");

        Notification n = notification();
        assertEquals("Tom:" + app.getString(R.string.xhj_voice_info), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = tap(n);
        assertEquals(SendVoiceFragAty.class.getName(), opened.getComponent().getClassName());
        assertEquals(WATCH, opened.getStringExtra("macid"));
        ActivityController<SendVoiceFragAty> chat = Robolectric.buildActivity(SendVoiceFragAty.class, opened).setup();
        ListAdapter clips = ((ListView) chat.get().findViewById(R.id.message_chat_listview)).getAdapter();
        assertEquals("v1.amr", ((MultimediaRecord) clips.getItem(clips.getCount() - 1)).getContent());
        chat.pause().stop().destroy();
    }
}
