/*
 * Drives the app's account screens and request classes end to end under Robolectric, against the
 * tracker server held by the base class, whose JSON state the tests both read and edit. Each test
 * opens a screen with the base helpers, then types and clicks. It then checks the toast, the next
 * started activity, the profile saved on the device and the matching server record. Every read or
 * edit of the server state happens inside a block synchronized on that state object. Some tests
 * call staleMdsLogsInAgainAndRetries first to get a fresh session and profile. The transport test
 * stops the server and starts a new one before it ends.
 */
package com.fendara.guanaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.RadioButton;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.dao.UserprofileDao;
import com.fendara.guanaibao.request.GpsInformationRequest;
import com.fendara.guanaibao.request.UserInfoRequest;
import com.fendara.guanaibao.server.TrackerServer;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.view.fragmentActivity.AboutUsFragAty;
import com.fendara.guanaibao.view.fragmentActivity.FeedbackFragAty;
import com.fendara.guanaibao.view.fragmentActivity.FindPwdFragAty;
import com.fendara.guanaibao.view.fragmentActivity.LoginFragAty;
import com.fendara.guanaibao.view.fragmentActivity.MainMenuFragAty;
import com.fendara.guanaibao.view.fragmentActivity.NotificationBarFragAty;
import com.fendara.guanaibao.view.fragmentActivity.OwnerInfoFragAty;
import com.fendara.guanaibao.view.fragmentActivity.RegisterFraAty;
import com.fendara.guanaibao.view.fragmentActivity.SettingUserFragAty;

import com.zg118.service.XNService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * Account jobs (issue 3), settings/profile/notification/about/feedback jobs (issue 9) and faults of the net library,
 * through the app's screens and request classes against the stand-in server.
 */
public class AccountJobsTest extends BabyTestBase {

    /** Waits for the next screen the app starts and returns its class name. */
    protected String started() throws Exception {
        // A one-element array lets the lambda store the intent it polls for, because locals
        // captured by a lambda must be effectively final. waitFor keeps asking until some activity
        // start has been recorded, and each call consumes one recorded start.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Only the class name comes back, so callers compare it with getName() of the expected
        // screen; no activity is built here.
        return next[0].getComponent().getClassName();
    }

    /**
     * Returns the session token the server holds for a user, read from that user's record while
     * holding the state lock. String.valueOf turns a missing field into the text null instead of
     * throwing. Stripping quotes turns the printed form of a JSON string into its bare value, so
     * it can be compared with the token the app stored.
     */
    protected String serverMds(String user) {
        synchronized (server.state()) {
            return String.valueOf(stateItem("Users", "LoginName", user).get("mds")).replace("\"", "");
        }
    }

    /**
     * Resolves a string resource, so assertions follow the app's current wording rather than fixed
     * text.
     */
    protected String str(int id) {
        return app.getString(id);
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordThenOpensMainMenu() throws Exception {
        // A username with no stored profile is saved first, so the form has no saved credentials
        // to show and the first click must fail on the empty user field.
        AppHelper.saveUsername(app, "nobody");
        LoginFragAty login = open(LoginFragAty.class, null);
        // The checks are met in order: empty user, then empty password, then a wrong password that
        // only the server rejects. That last toast arrives later, so it is waited for instead of
        // read at once.
        click(login, R.id.btn_login);
        assertEquals(str(R.string.str_input_user_alert), toast());
        type(login, R.id.login_et_user, "anna@example.com");
        click(login, R.id.btn_login);
        assertEquals(str(R.string.str_input_pwd_alert), toast());
        type(login, R.id.login_et_pwd, "wrong");
        click(login, R.id.btn_login);
        waitForToast(str(R.string.username_or_pwd_error));
        type(login, R.id.login_et_pwd, "anna123");
        click(login, R.id.btn_login);
        // With the right password the main menu opens. The stored profile must then hold the typed
        // password and the same token the server now has for the user.
        assertEquals(MainMenuFragAty.class.getName(), started());
        Userprofile stored = AppHelper.loadUserProfile(app);
        assertEquals("anna123", stored.pwd);
        assertEquals(serverMds("anna@example.com"), stored.mds);
    }

    @Test
    public void splashWithStoredProfileLogsInSilentlyAndOpensMainMenu() throws Exception {
        // Builds and runs the splash screen, then advances the main looper clock by three seconds
        // so any delayed start it schedules gets to run.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainMenuFragAty.class.getName(), started());
        // The stored token is updated after the menu starts, so the test polls until it equals the
        // server's token.
        waitFor(() -> serverMds("anna@example.com").equals(AppHelper.loadUserProfile(app).mds));
    }

    @Test
    public void registerRefusesBadInputThenNewAccountCanLogIn() throws Exception {
        RegisterFraAty register = open(RegisterFraAty.class, null);
        // Both the email and the password confirmation are wrong here, and the email format error
        // is the one shown, so the email check comes first.
        type(register, R.id.phone_email_et, "carl");
        // The password holds & and +, and the server must store exactly these characters, so the
        // request has to encode them correctly.
        type(register, R.id.et_new_pwd, "p&w+1");
        type(register, R.id.et_verify_pwd, "pw2");
        click(register, R.id.btn_register);
        assertEquals(str(R.string.email_format_not_right), toast());
        type(register, R.id.phone_email_et, "carl+kid@example.com");
        click(register, R.id.btn_register);
        assertEquals(str(R.string.str_twice_input_no_same), toast());
        type(register, R.id.et_verify_pwd, "p&w+1");
        click(register, R.id.btn_register);
        waitForToast(str(R.string.str_register_success));
        synchronized (server.state()) {
            assertEquals("p&w+1", stateItem("Users", "LoginName", "carl+kid@example.com").get("Password").getAsString());
        }
        // The new account is saved as the local profile so login() signs in with it; the token it
        // stores must then equal the server's.
        Userprofile carl = new Userprofile();
        carl.username = "carl+kid@example.com";
        carl.pwd = "p&w+1";
        UserprofileDao.getInstance(app).saveUserprofile(carl);
        login();
        assertEquals(serverMds("carl+kid@example.com"), AppHelper.loadUserProfile(app).mds);
        // The recovery screen must accept the new address and answer with a dialog.
        FindPwdFragAty find = open(FindPwdFragAty.class, null);
        type(find, R.id.find_email_et, "carl+kid@example.com");
        click(find, R.id.btn_finish);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void forgotPasswordRefusesBadEmailAndConfirmsGoodOne() throws Exception {
        FindPwdFragAty find = open(FindPwdFragAty.class, null);
        // An address with nothing after @ fails the local format check, and its toast is shown at
        // once.
        type(find, R.id.find_email_et, "anna@");
        click(find, R.id.btn_finish);
        assertEquals(str(R.string.email_format_not_right), toast());
        type(find, R.id.find_email_et, "anna@example.com");
        click(find, R.id.btn_finish);
        // A good address leads to a dialog whose message is the str_msg resource with the address
        // filled in.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.format(str(R.string.str_msg), "anna@example.com"), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void staleMdsLogsInAgainAndRetries() throws Exception {
        // A raw List array receives the records passed to onSuccess. Only its arrival matters; the
        // checks look at what the request left in the stored profile.
        final List[] answer = new List[1];
        // The request is first refused for its outdated token, logs in again with the stored
        // username and password, and then repeats. On success, the stored account id is 101 and
        // the stored token matches the server's.
        new UserInfoRequest(open(SettingUserFragAty.class, null), true, false, new NetCallback.NetworkCallback() {
            @Override
            public void onSuccess(List records) {
                answer[0] = records;
            }
        });
        waitFor(() -> answer[0] != null);
        assertEquals("101", AppHelper.loadUserProfile(app).accountid);
        assertEquals(serverMds("anna@example.com"), AppHelper.loadUserProfile(app).mds);
    }

    @Test
    public void staleMdsWithChangedPasswordOpensLogin() throws Exception {
        synchronized (server.state()) {
            // Changing the password on the server makes the automatic re-login fail with the
            // stored credentials.
            stateItem("Users", "LoginName", "anna@example.com").addProperty("Password", "changed");
        }
        Activity screen = open(SettingUserFragAty.class, null);
        final NetworkReasonEnums[] reason = new NetworkReasonEnums[1];
        new UserInfoRequest(screen, true, false, new NetCallback.NetworkCallback() {
            @Override
            public void onSuccess(List records) {
            }

            @Override
            public void onFailure(NetworkReasonEnums r, String msg) {
                reason[0] = r;
            }
        });
        // After the re-login fails, the request opens the login screen, shows the
        // wrong-credentials toast, finishes the calling screen and reports PWDERR. started()
        // waits, so the later assertions read state that is already set.
        assertEquals(LoginFragAty.class.getName(), started());
        assertEquals(str(R.string.userName_psw_erro), toast());
        assertTrue(screen.isFinishing());
        assertEquals(NetworkReasonEnums.PWDERR, reason[0]);
    }

    @Test
    public void staleMdsWithNoStoredProfileReportsFailure() throws Exception {
        // No profile is stored under this username, so there is nothing to log in again with. The
        // failure message is then str_get_fail with the retry hint filled in.
        AppHelper.saveUsername(app, "nobody");
        final String[] failure = new String[1];
        new UserInfoRequest(app, true, false, new NetCallback.NetworkCallback() {
            @Override
            public void onSuccess(List records) {
            }

            @Override
            public void onFailure(NetworkReasonEnums r, String msg) {
                failure[0] = msg;
            }
        });
        waitFor(() -> failure[0] != null);
        assertEquals(String.format(str(R.string.str_get_fail), str(R.string.str_please_try_again)), failure[0]);
    }

    @Test
    public void logoutOpensPrefilledLogin() throws Exception {
        SettingUserFragAty settings = open(SettingUserFragAty.class, null);
        click(settings, R.id.user_logout);
        assertTrue(settings.isFinishing());
        // openNext returns the screen that logout started, so its fields can be read. They come
        // prefilled with the stored username and password.
        Activity login = openNext();
        assertEquals(LoginFragAty.class, login.getClass());
        assertEquals("anna@example.com", text(login, R.id.login_et_user));
        assertEquals("anna123", text(login, R.id.login_et_pwd));
    }

    @Test
    public void userSettingsOpensOwnInfoNotificationAndAbout() throws Exception {
        // Each row starts its own screen. started() consumes one recorded start per click, so the
        // clicks and checks must stay in the same order.
        SettingUserFragAty settings = open(SettingUserFragAty.class, null);
        click(settings, R.id.ll_owerinfo);
        assertEquals(OwnerInfoFragAty.class.getName(), started());
        click(settings, R.id.ll_notification_bar);
        assertEquals(NotificationBarFragAty.class.getName(), started());
        click(settings, R.id.ll_as_about_us);
        assertEquals(AboutUsFragAty.class.getName(), started());
    }

    @Test
    public void ownProfileRefusesEmptyNameAndSavesNewNameAndPicture() throws Exception {
        Userprofile anna = AppHelper.loadUserProfile(app);
        // The account id is stored and login() runs again, so the owner screen has an id to save
        // against; the server record with Id 101 is checked at the end.
        anna.accountid = "101";
        UserprofileDao.getInstance(app).saveUserprofile(anna);
        login();
        OwnerInfoFragAty owner = open(OwnerInfoFragAty.class, null);
        assertEquals("anna@example.com", text(owner, R.id.tv_name));
        // A name of a single space is refused as empty, so the name is trimmed before the check.
        type(owner, R.id.tv_name, " ");
        click(owner, R.id.base_right_text);
        assertEquals(str(R.string.str_input_name), toast());
        // Picking a picture takes two results. First, the started picker returns a content Uri.
        // Then the next started activity returns an 8 by 8 bitmap in the data extra.
        click(owner, R.id.ll_head_img);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
        shadowOf(owner).receiveResult(shadowOf(owner).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        shadowOf(owner).receiveResult(shadowOf(owner).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        type(owner, R.id.tv_name, "Annie");
        click(owner, R.id.base_right_text);
        waitForToast(str(R.string.str_update_success));
        assertEquals("Annie", AppHelper.loadUserProfile(app).nickname);
        assertTrue(AppHelper.loadUserProfile(app).userpic.startsWith("file://"));
        synchronized (server.state()) {
            assertEquals("Annie", stateItem("Users", "Id", "101").get("UserName").getAsString());
            assertTrue(stateItem("Users", "Id", "101").get("UserPic").getAsString().contains("user101_"));
        }
    }

    @Test
    public void ownProfileSaveKeepsTheBirthday() throws Exception {
        // Runs the other test as setup so the full profile, birthday included, is loaded from the
        // server. Saving only a new name must then leave the birthday the same locally and on the
        // server.
        staleMdsLogsInAgainAndRetries(); // loads the profile, birthday included, as the main menu does
        OwnerInfoFragAty owner = open(OwnerInfoFragAty.class, null);
        type(owner, R.id.tv_name, "Annie");
        click(owner, R.id.base_right_text);
        waitForToast(str(R.string.str_update_success));
        assertEquals("1988-03-14", AppHelper.loadUserProfile(app).birthday);
        synchronized (server.state()) {
            assertEquals("1988-03-14", stateItem("Users", "Id", "101").get("Birthday").getAsString());
        }
    }

    @Test
    public void notificationChoiceIsKeptPerUserAndDrivesAlarms() throws Exception {
        // The notification choice is kept per username. Vibration is picked for the default user
        // and silence for the second. Switching back must show each user's own choice again.
        open(NotificationBarFragAty.class, null).findViewById(R.id.rb_vibration).performClick();
        // saveUsername changes which user's choice the screen reads and writes.
        AppHelper.saveUsername(app, "ben@example.com");
        open(NotificationBarFragAty.class, null).findViewById(R.id.rb_silence).performClick();
        assertTrue(((RadioButton) open(NotificationBarFragAty.class, null).findViewById(R.id.rb_silence)).isChecked());
        AppHelper.saveUsername(app, "anna@example.com");
        assertTrue(((RadioButton) open(NotificationBarFragAty.class, null).findViewById(R.id.rb_vibration)).isChecked());
        // Delivers a message through XNService, then idles the looper so it is handled. The
        // resulting notification's defaults must be vibrate, which ties the stored choice to the
        // alarm.
        XNService.deliver("1", "[{\"classify\":\"1\",\"macid\":\"860000000000001\"}]");
        idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(Notification.DEFAULT_VIBRATE, shadowOf(manager).getAllNotifications().get(0).defaults);
    }

    @Test
    public void aboutShowsVersionAndOffersOnlyANewerOneToTheInstaller() throws Exception {
        AboutUsFragAty about = open(AboutUsFragAty.class, null);
        // The shown version is V1.0, and the check compares it with the version field of the
        // server's App object.
        assertEquals("V1.0", text(about, R.id.version_tv));
        // The download target. It must stay absent until the user accepts an update.
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        synchronized (server.state()) {
            // An equal version gives the no-update toast and downloads nothing.
            server.state().getAsJsonObject("App").addProperty("version", "1.0");
        }
        click(about, R.id.ll_check_version);
        waitForToast(str(R.string.soft_update_no));
        assertTrue(!apk.exists());
        synchronized (server.state()) {
            // A higher version shows a dialog. Its negative button closes it without downloading,
            // and a second check shows a second dialog, counted through getShownDialogs.
            server.state().getAsJsonObject("App").addProperty("version", "9.0.0");
        }
        click(about, R.id.ll_check_version);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(about, R.id.ll_check_version);
        waitFor(() -> ShadowAlertDialog.getShownDialogs().size() == 2);
        assertTrue(!apk.exists());
        // The positive button downloads the package into that file. It then starts a VIEW intent
        // on the file with the package-archive MIME type, so the installer opens it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(Uri.fromFile(apk), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsText() throws Exception {
        FeedbackFragAty feedback = open(FeedbackFragAty.class, null);
        // An empty submit is refused locally. Text with Chinese characters and & must reach the
        // server's first Feedback entry unchanged, and the field is cleared once thanks is shown.
        click(feedback, R.id.feedback_submit);
        assertEquals(str(R.string.content_not_empty), toast());
        type(feedback, R.id.feedback_content, "很好用 & 谢谢");
        click(feedback, R.id.feedback_submit);
        waitForToast(str(R.string.thanks));
        assertEquals("", text(feedback, R.id.feedback_content));
        synchronized (server.state()) {
            assertEquals("很好用 & 谢谢", server.state().getAsJsonArray("Feedback").get(0).getAsJsonObject().get("Content").getAsString());
        }
    }

    @Test
    public void relativeUrlGoesToTheDefaultBaseWithTheSessionToken() throws Exception {
        // Runs first so a valid session token is stored, which this request sends along with its
        // relative URL.
        staleMdsLogsInAgainAndRetries();
        final boolean[] done = new boolean[1];
        // Sets the SIM number of the watch; success shows up in the server's Watches record.
        GpsInformationRequest.modifyGpsInformation(app, "860000000000001", "sim", "13911112222", new NetCallback.NetworkCallback() {
            @Override
            public void onSuccess(List records) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        synchronized (server.state()) {
            assertEquals("13911112222", stateItem("Watches", "Macid", "860000000000001").get("SIM").getAsString());
        }
    }

    @Test
    public void transportFailureReportsError() throws Exception {
        // With the server stopped, the request fails in transport and reports NET_ERROR rather
        // than a server answer.
        server.stop();
        final NetworkReasonEnums[] reason = new NetworkReasonEnums[1];
        new UserInfoRequest(app, true, false, new NetCallback.NetworkCallback() {
            @Override
            public void onSuccess(List records) {
            }

            @Override
            public void onFailure(NetworkReasonEnums r, String msg) {
                reason[0] = r;
            }
        });
        waitFor(() -> reason[0] != null);
        assertEquals(NetworkReasonEnums.NET_ERROR, reason[0]);
        // Starts a fresh server and stores it in the inherited field, so code that runs after this
        // test finds one running.
        server = TrackerServer.start(null);
    }
}
