/*
 * Exercises the baby and watch screens. It covers listing family members, adding and editing a
 * baby, the details view, a head picture from the camera, deletion, binding and unbinding a watch,
 * the SIM, the mode switch and the watch password. Tests drive screens through the base helpers,
 * with clicks, typed text, real key events and activity results. They then check toasts, the next
 * started screen and the server's Babies and Watches records. Private helpers pick a baby by
 * saving its id before opening details, read private fields by reflection, and confirm the newest
 * alert dialog.
 */
package com.fendara.guanaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calrolix.dynamicload.internal.DynamicLoadManager;
import com.example.Command.view.act.MyActivity;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.view.fragmentActivity.AddBabyFragAty;
import com.fendara.guanaibao.view.fragmentActivity.BabyInfoFragAty;
import com.fendara.guanaibao.view.fragmentActivity.BabyInfoListFragAty;
import com.fendara.guanaibao.view.fragmentActivity.ChangePwdFragAty;
import com.fendara.guanaibao.view.fragmentActivity.FamilyMembersFragAty;
import com.fendara.guanaibao.view.fragmentActivity.SettingDevicePwdFragAty;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/**
 * Native graphics gives bitmaps real pixels, which the tests need to compare image widths and to
 * compress and upload actual JPEG bytes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabyJobsTest extends BabyTestBase {

    /**
     * Saves the baby id that details reads, opens the screen and waits until the nickname from the
     * server is shown, so callers get a screen whose data has loaded.
     */
    private BabyInfoFragAty details(String babyId, final String name) throws Exception {
        AppHelper.saveBabyId(app, babyId);
        final BabyInfoFragAty screen = open(BabyInfoFragAty.class, null);
        waitFor(() -> name.equals(text(screen, R.id.babyinfo_nickname_tv)));
        return screen;
    }

    /**
     * Looks up a baby record by id; after a delete it yields null, which the delete test asserts.
     */
    private JsonObject baby(String id) {
        return stateItem("Babies", "Id", id);
    }

    /** Empties the field, then types as the keyboard does, through the field's own key listener. */
    private void keyIn(Activity screen, int id, String text) {
        // Clearing first makes the key events build the value from nothing. Dispatching real key
        // events runs the field's own key handling, unlike setting text directly.
        type(screen, id, "");
        // The virtual keyboard map turns each character into its down and up key events.
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            screen.findViewById(id).dispatchKeyEvent(event);
        }
    }

    /**
     * Presses the positive button of the newest alert dialog, then idles the looper so the click's
     * work runs before the test goes on.
     */
    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void familyMembersShowBindingAndOpenDetails() throws Exception {
        FamilyMembersFragAty screen = open(FamilyMembersFragAty.class, null);
        ListView list = (ListView) screen.findViewById(R.id.lv_babys);
        // Two babies are listed: the first is bound to a watch and the second is not.
        waitForRows(list, 2);
        assertEquals("Lily", text(list.getChildAt(0), R.id.tv_nickname));
        assertEquals(app.getString(R.string.str_bindding), text(list.getChildAt(0), R.id.bind_tv));
        assertEquals(app.getString(R.string.str_unbundding), text(list.getChildAt(1), R.id.bind_tv));
        // Clicking the second row stores its id, 202, as the current baby and opens the details
        // screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("202", AppHelper.getBabyId(app));
        assertEquals(BabyInfoFragAty.class, openNext().getClass());
    }

    @Test
    public void addBabyRefusesEmptyNicknameHeightOrWeightThenCreatesAndOpensDetails() throws Exception {
        BabyInfoListFragAty form = open(BabyInfoListFragAty.class, null);
        // The form checks nickname, then height, then weight. While any of them fails, only a
        // toast appears and no screen starts.
        click(form, R.id.base_right_text);
        assertEquals(String.format(app.getString(R.string.please_input_content), app.getString(R.string.nickname)), toast());
        assertNull(shadowOf(app).getNextStartedActivity());
        type(form, R.id.nickname_et, "小明");
        // Height is cleared explicitly because the form may start with a value in it.
        type(form, R.id.height_et, "");
        click(form, R.id.base_right_text);
        assertEquals(String.format(app.getString(R.string.please_input_content), app.getString(R.string.height)), toast());
        type(form, R.id.height_et, "120");
        // A lone point typed by key counts as no weight.
        keyIn(form, R.id.weight_et, ".");
        click(form, R.id.base_right_text);
        assertEquals(String.format(app.getString(R.string.please_input_content), app.getString(R.string.weight)), toast());
        // Weight is typed by key so the field's own key handling applies; the server must still
        // receive 22.5.
        keyIn(form, R.id.weight_et, "22.5");
        type(form, R.id.description_et, "二班");
        type(form, R.id.phone_et, "+8613900000009");
        // Sex is chosen in a dialog, and female is saved on the server as Gender 0.
        click(form, R.id.ll_sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_female).performClick();
        assertEquals(app.getString(R.string.female), text(form, R.id.sex_et));
        click(form, R.id.base_right_text);
        waitForToast(app.getString(R.string.add_success));
        JsonObject added = stateItem("Babies", "BabyName", "小明");
        assertEquals("0", added.get("Gender").getAsString());
        assertEquals("二班", added.get("Description").getAsString());
        assertEquals("+8613900000009", added.get("Phone").getAsString());
        assertEquals(22.5, added.get("Weight").getAsDouble(), 0);
        // The new record's id becomes the current baby; the form finishes and details opens for
        // that baby.
        assertEquals(added.get("Id").getAsString(), AppHelper.getBabyId(app));
        assertTrue(form.isFinishing());
        Activity details = openNext();
        assertEquals(BabyInfoFragAty.class, details.getClass());
        waitFor(() -> "小明".equals(text(details, R.id.babyinfo_nickname_tv)));
    }

    @Test
    public void editBabySavesChineseNameAndDescriptionExactly() throws Exception {
        BabyInfoFragAty details = details("201", "Lily");
        // The edit form opens from details with the current values filled in. Text with Chinese
        // characters, + and & must reach the server exactly as typed.
        click(details, R.id.ll_baby_info);
        Activity form = openNext();
        assertEquals("Lily", text(form, R.id.nickname_et));
        assertEquals("Class 2", text(form, R.id.description_et));
        type(form, R.id.nickname_et, "莉莉 Lily+1");
        type(form, R.id.description_et, "二班 & 三班");
        click(form, R.id.base_right_text);
        waitFor(form::isFinishing);
        assertEquals("莉莉 Lily+1", baby("201").get("BabyName").getAsString());
        assertEquals("二班 & 三班", baby("201").get("Description").getAsString());
    }

    @Test
    public void detailsShowHeadNicknameWatchAndSim() throws Exception {
        BabyInfoFragAty screen = details("201", "Lily");
        // A bound baby shows the watch id, the SIM, the unbind button and the device functions.
        assertEquals("860000000000001", text(screen, R.id.mac_tv));
        assertEquals("13900000001", text(screen, R.id.phone_tv));
        assertEquals(app.getString(R.string.unbundling), text(screen, R.id.btn_unbundling));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_device_function).getVisibility());
        ImageView head = (ImageView) screen.findViewById(R.id.babyinfo_head_iv);
        // The head image loads from the server picture; a width of 1 shows that the image really
        // came from the server.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 1);
        // An unbound baby shows the bind button and hides the device functions.
        screen = details("202", "Tom");
        assertEquals(app.getString(R.string.bundling), text(screen, R.id.btn_unbundling));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_device_function).getVisibility());
    }

    @Test
    public void changeHeadPictureFromCameraUploadsIt() throws Exception {
        // Mounted external storage and a provider under the MediaStore authority are needed so the
        // camera path can write its file and get a Uri back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        BabyInfoFragAty screen = details("201", "Lily");
        ImageView head = (ImageView) screen.findViewById(R.id.babyinfo_head_iv);
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 1);
        click(screen, R.id.babyinfo_head_tl);
        // The popup is read from a private field by name, so renaming that field breaks this test.
        PopupWindow popup = (PopupWindow) field(screen, "photoPopup");
        popup.getContentView().findViewById(R.id.btn_camera).performClick();
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Plays the camera's part by writing a 640 by 480 JPEG to the Uri it was given, creating
        // the folders first.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(shot.getPath()).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // After the camera result, a crop is started on the very same file, which must exist.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(shot, crop.intent.getData());
        assertTrue(new File(crop.intent.getData().getPath()).exists());
        // The crop returns a 320 by 320 bitmap. The head must show it, and it must then be
        // uploaded in place of the old picture.
        Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xff336699);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitForToast(app.getString(R.string.modify_success));
        assertEquals(320, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
        String saved = (String) field(screen, "imagePath");
        String url = baby("201").get("BabyPic").getAsString();
        assertFalse(url.equals("/files/lily.png"));
        // A relative URL is joined to the server origin. The downloaded byte count must equal the
        // size of the file saved at imagePath.
        try (InputStream in = new URL(url.startsWith("/") ? server.origin() + url : url).openStream()) {
            assertEquals(Files.size(new File(saved).toPath()), readAll(in).length);
        }
    }

    @Test
    public void deleteBabyAfterConfirmGoesFromServerAndList() throws Exception {
        BabyInfoFragAty screen = details("202", "Tom");
        // The right button opens a popup whose first child is the delete item; the delete happens
        // only after the dialog is confirmed.
        click(screen, R.id.base_right_button);
        PopupWindow menu = (PopupWindow) field(screen, "actionPopup");
        assertTrue(menu.isShowing());
        ((android.view.ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        confirm();
        waitForToast(app.getString(R.string.delete_success));
        assertNull(baby("202"));
        assertTrue(screen.isFinishing());
        // A list opened afterwards has just one row left.
        ListView list = (ListView) open(FamilyMembersFragAty.class, null).findViewById(R.id.lv_babys);
        waitForRows(list, 1);
    }

    @Test
    public void babyListEmptiesWhenServerHasNoBabies() throws Exception {
        // The controller is kept so that pausing and resuming reloads the list. That reload must
        // drop to zero rows once both babies are removed under the lock.
        org.robolectric.android.controller.ActivityController<FamilyMembersFragAty> controller =
                org.robolectric.Robolectric.buildActivity(FamilyMembersFragAty.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.lv_babys);
        waitForRows(list, 2);
        synchronized (server.state()) {
            server.state().getAsJsonArray("Babies").remove(baby("201"));
            server.state().getAsJsonArray("Babies").remove(baby("202"));
        }
        controller.pause().resume();
        waitForRows(list, 0);
    }

    @Test
    public void bindWatchRefusesWrongPasswordThenBinds() throws Exception {
        BabyInfoFragAty screen = details("202", "Tom");
        // Binding goes from the unbound baby's details to the add screen. There a scanner result
        // fills the IMEI, and then the device password screen follows.
        click(screen, R.id.btn_unbundling);
        AddBabyFragAty add = (AddBabyFragAty) openNext();
        click(add, R.id.btn_scan);
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        assertEquals("com.zbar.lib.CaptureActivity", scan.intent.getComponent().getClassName());
        shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "860000000000003"));
        assertEquals("860000000000003", text(add, R.id.et_imei));
        click(add, R.id.btn_sure);
        SettingDevicePwdFragAty pwd = (SettingDevicePwdFragAty) openNext();
        // A wrong device password leaves Macid empty; the right one binds the scanned watch.
        type(pwd, R.id.et_device_pwd, "111111");
        click(pwd, R.id.btn_devie_pwd_finish);
        waitForToast(app.getString(R.string.username_or_pwd_error));
        assertEquals("", baby("202").get("Macid").getAsString());
        type(pwd, R.id.et_device_pwd, "000000");
        click(pwd, R.id.btn_devie_pwd_finish);
        waitForToast(app.getString(R.string.bundling_success));
        assertEquals("860000000000003", baby("202").get("Macid").getAsString());
        // The last broadcast asks for the baby list to be reloaded with flag 2 and carries no
        // unbind extra.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent reload = sent.get(sent.size() - 1);
        assertEquals("mainBabyListAction", reload.getAction());
        assertEquals(2, reload.getIntExtra("flag", 0));
        assertFalse(reload.hasExtra("isUnbundling"));
        // All three screens finish, and the next started screen shows the newly bound watch.
        assertTrue(add.isFinishing() && screen.isFinishing() && pwd.isFinishing());
        Activity shown = openNext();
        waitFor(() -> "860000000000003".equals(text(shown, R.id.mac_tv)));
    }

    @Test
    public void unbindAfterConfirmReleasesWatch() throws Exception {
        BabyInfoFragAty screen = details("201", "Lily");
        // Unbinding needs a confirm. It then empties Macid, flips the button to bind, and
        // broadcasts with isUnbundling set to true.
        click(screen, R.id.btn_unbundling);
        confirm();
        waitForToast(app.getString(R.string.unbundling_success));
        assertEquals("", baby("201").get("Macid").getAsString());
        assertEquals(app.getString(R.string.bundling), text(screen, R.id.btn_unbundling));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("isUnbundling", false));
    }

    @Test
    public void setSimFromDetails() throws Exception {
        BabyInfoFragAty screen = details("201", "Lily");
        // The SIM is typed into the dialog's et_name field; both the screen and the server's
        // Watches record must show it.
        click(screen, R.id.rl_phone_modify);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("13911112222");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(app.getString(R.string.modify_success));
        assertEquals("13911112222", text(screen, R.id.phone_tv));
        assertEquals("13911112222", stateItem("Watches", "Macid", "860000000000001").get("SIM").getAsString());
    }

    @Test
    public void modeSwitchOpensCommandPageForUserAndWatch() throws Exception {
        BabyInfoFragAty screen = details("201", "Lily");
        // The mode switch starts the command page and first fills DynamicLoadManager.userInfo with
        // the username, the watch id and the baby name.
        click(screen, R.id.rl_mode_switch);
        assertEquals(MyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("anna@example.com", DynamicLoadManager.userInfo.username);
        assertEquals("860000000000001", DynamicLoadManager.userInfo.macid);
        assertEquals("Lily", DynamicLoadManager.userInfo.babyName);
    }

    @Test
    public void changeWatchPassword() throws Exception {
        BabyInfoFragAty screen = details("201", "Lily");
        click(screen, R.id.ll_change_pwd);
        ChangePwdFragAty change = (ChangePwdFragAty) openNext();
        // The old password is checked first, then whether the two new ones match. Only a matching
        // pair sets the watch's Password on the server.
        click(change, R.id.btn_devie_pwd_submit);
        assertEquals(app.getString(R.string.str_input_old_pwd), toast());
        type(change, R.id.et_device_old_pwd, "123456");
        type(change, R.id.et_device_new_pwd, "abc123");
        type(change, R.id.et_re_device_pwd, "abc124");
        click(change, R.id.btn_devie_pwd_submit);
        assertEquals(app.getString(R.string.the_two_pwd_not_same), toast());
        type(change, R.id.et_re_device_pwd, "abc123");
        click(change, R.id.btn_devie_pwd_submit);
        waitForToast(app.getString(R.string.modify_success));
        assertEquals("abc123", stateItem("Watches", "Macid", "860000000000001").get("Password").getAsString());
    }

    /** The host's media scanner, which turns the camera's file:// output into a Uri (here: the file's own). */
    public static class MediaScanner extends ContentProvider {
        /**
         * Every call, whatever the method, returns the same file Uri under external storage in
         * EXTRA_STREAM. The other members do nothing and exist only so the provider can be
         * registered.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "smartband/head.jpg")));
            return out;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only sees fields declared on the object's own class, not inherited
        // ones; setAccessible lets private fields be read.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The loop ends when read returns -1 at end of stream. With a non-empty buffer, read never
        // returns 0.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
