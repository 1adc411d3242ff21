/*
 * Tests the quiet-period, white-list and family-number screens of the seeded watch: listing,
 * swipe-delete, adding and editing, each checked against the server state. The list screens come
 * from list(), which keeps the ActivityController, so a test can pause and resume a screen to make
 * it reload from the server. Add and edit forms are opened from the intent the list screen
 * started, filled in and submitted, and then the matching watch array is read through entry and
 * count.
 */
package com.fendara.guanaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TimePicker;

import com.fendara.guanaibao.view.fragmentActivity.FamilyAffictionListFragAty;
import com.fendara.guanaibao.view.fragmentActivity.QuietTimeFragAty;
import com.fendara.guanaibao.view.fragmentActivity.SettingQuietTimeFragAty;
import com.fendara.guanaibao.view.fragmentActivity.SettingWhiteListFragAty;
import com.fendara.guanaibao.view.fragmentActivity.WhiteListFragAty;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Quiet periods, white list and family numbers of Lily's watch (seed: one of each). */
public class ContactsJobsTest extends BabyTestBase {

    /**
     * Returns the entry at the given index in one of the watch's arrays, or null when the index is
     * past the end; the lock is the same one stateItem takes, and Java locks are reentrant.
     */
    private JsonObject entry(String list, int index) {
        synchronized (server.state()) {
            // The literal is the same watch number as WATCH.
            JsonArray items = stateItem("Watches", "Macid", "860000000000001").getAsJsonArray(list);
            return index < items.size() ? items.get(index).getAsJsonObject() : null;
        }
    }

    /**
     * The same lock is held, so the size is not read while the server is changing the array.
     */
    private int count(String list) {
        synchronized (server.state()) {
            return stateItem("Watches", "Macid", "860000000000001").getAsJsonArray(list).size();
        }
    }

    /**
     * Returns the controller rather than the activity, so a test can call pause().resume() later
     * to make the screen fetch its list again.
     */
    private <T extends Activity> ActivityController<T> list(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        idle();
        return controller;
    }

    @Test
    public void quietPeriodsListAndSwipeDelete() throws Exception {
        ListView list = (ListView) list(QuietTimeFragAty.class).get().findViewById(R.id.quiet_time_lv);
        waitForRows(list, 1);
        // The seeded period, shown as start and end times joined by a dash.
        assertEquals("08:00-11:30", text(list.getChildAt(0), R.id.during_time_tv));
        // The repeat line joins the five weekday names with no separator.
        assertEquals(app.getString(R.string.str_mon) + app.getString(R.string.str_tues) + app.getString(R.string.str_wednesday)
                + app.getString(R.string.str_thursday) + app.getString(R.string.str_friday), text(list.getChildAt(0), R.id.repeate_tv));
        swipeDelete(list, 0);
        waitForToast(app.getString(R.string.delete_success));
        // The server array is checked before the list, so the deletion is shown to reach the
        // server and not just the screen.
        assertEquals(0, count("QuietTimes"));
        waitForRows(list, 0);
    }

    @Test
    public void quietPeriodsAddAndEdit() throws Exception {
        ActivityController<QuietTimeFragAty> controller = list(QuietTimeFragAty.class);
        ListView list = (ListView) controller.get().findViewById(R.id.quiet_time_lv);
        waitForRows(list, 1);
        click(controller.get(), R.id.base_right_button);
        SettingQuietTimeFragAty form = (SettingQuietTimeFragAty) openNext();
        // 22:00 to 07:05 crosses midnight; the server stores both times as four digits without a
        // colon: 2200 and 0705.
        setTime(form, R.id.start_tp, 22, 0);
        setTime(form, R.id.end_tp, 7, 5);
        click(form, R.id.mon_tv);
        click(form, R.id.sun_tv);
        click(form, R.id.finish_btn);
        // The new period is appended, so it is at index 1 after the seeded one.
        waitForToast(app.getString(R.string.add_success));
        assertEquals("2200", entry("QuietTimes", 1).get("BeginTime").getAsString());
        assertEquals("0705", entry("QuietTimes", 1).get("EndTime").getAsString());
        // 65 is the WeekRepeat the server holds for a Monday and Sunday pick.
        assertEquals(65, entry("QuietTimes", 1).get("WeekRepeat").getAsInt());
        // Pausing and resuming makes the list screen ask the server again; the new row shows up
        // only after this.
        controller.pause().resume();
        waitForRows(list, 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        form = (SettingQuietTimeFragAty) openNext();
        // The edit form opens filled in with the seeded period, 08:00 to 11:30.
        assertEquals(8, (int) ((TimePicker) form.findViewById(R.id.start_tp)).getCurrentHour());
        assertEquals(30, (int) ((TimePicker) form.findViewById(R.id.end_tp)).getCurrentMinute());
        click(form, R.id.sat_tv);
        click(form, R.id.finish_btn);
        waitForToast(app.getString(R.string.modify_success));
        // Adding Saturday to the seeded Monday-to-Friday period gives 63, and the end time is sent
        // back unchanged as 1130.
        assertEquals(63, entry("QuietTimes", 0).get("WeekRepeat").getAsInt());
        assertEquals("1130", entry("QuietTimes", 0).get("EndTime").getAsString());
    }

    @Test
    public void whiteListListAndSwipeDelete() throws Exception {
        ListView list = (ListView) list(WhiteListFragAty.class).get().findViewById(R.id.whitelist_lv);
        waitForRows(list, 1);
        assertEquals("Grandma", text(list.getChildAt(0), R.id.tv_name));
        swipeDelete(list, 0);
        waitForToast(app.getString(R.string.delete_success));
        assertEquals(0, count("WhiteList"));
        waitForRows(list, 0);
    }

    @Test
    public void whiteListAddNeedsBothFieldsAndEdit() throws Exception {
        ActivityController<WhiteListFragAty> controller = list(WhiteListFragAty.class);
        ListView list = (ListView) controller.get().findViewById(R.id.whitelist_lv);
        waitForRows(list, 1);
        click(controller.get(), R.id.base_right_button);
        SettingWhiteListFragAty form = (SettingWhiteListFragAty) openNext();
        type(form, R.id.nickname_whitle_et, "外婆");
        click(form, R.id.base_right_text);
        // The missing-phone check happens before any request, so the toast is read right after the
        // click with no wait.
        assertEquals(String.format(app.getString(R.string.please_input_content), app.getString(R.string.phone_num)), toast());
        type(form, R.id.phone_whitle_et, "13700000002");
        click(form, R.id.base_right_text);
        waitForToast(app.getString(R.string.add_success));
        // The name is stored as typed, non-ASCII text included.
        assertEquals("外婆", entry("WhiteList", 1).get("Name").getAsString());
        controller.pause().resume();
        waitForRows(list, 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        form = (SettingWhiteListFragAty) openNext();
        // The edit form is filled from the seeded entry.
        assertEquals("13700000001", text(form, R.id.phone_whitle_et));
        type(form, R.id.nickname_whitle_et, "奶奶");
        click(form, R.id.base_right_text);
        waitForToast(app.getString(R.string.modify_success));
        assertEquals("奶奶", entry("WhiteList", 0).get("Name").getAsString());
        // Renaming keeps the phone number, so the edit sends both fields.
        assertEquals("13700000001", entry("WhiteList", 0).get("Tel").getAsString());
    }

    @Test
    public void whiteListEmptiesOnReturnWhenAllEntriesAreGone() throws Exception {
        ActivityController<WhiteListFragAty> controller = list(WhiteListFragAty.class);
        ListView list = (ListView) controller.get().findViewById(R.id.whitelist_lv);
        waitForRows(list, 1);
        synchronized (server.state()) {
            // Gson's add replaces the whole WhiteList member, so the server now answers with an
            // empty list.
            stateItem("Watches", "Macid", "860000000000001").add("WhiteList", new JsonArray());
        }
        controller.pause().resume();
        // The screen must clear its old row when the reply is empty, not keep showing the last
        // list.
        waitForRows(list, 0);
    }

    @Test
    public void familyNumbersListAndSwipeDelete() throws Exception {
        ListView list = (ListView) list(FamilyAffictionListFragAty.class).get().findViewById(R.id.whitelist_lv);
        waitForRows(list, 1);
        assertEquals("Dad", text(list.getChildAt(0), R.id.tv_name));
        swipeDelete(list, 0);
        waitForToast(app.getString(R.string.delete_success));
        assertEquals(0, count("FamilyNumbers"));
        waitForRows(list, 0);
    }

    @Test
    public void familyNumbersAddAndEditThroughDialog() throws Exception {
        FamilyAffictionListFragAty screen = list(FamilyAffictionListFragAty.class).get();
        ListView list = (ListView) screen.findViewById(R.id.whitelist_lv);
        waitForRows(list, 1);
        click(screen, R.id.btn_add_family_affiction);
        fillDialog("妈妈", "13600000002");
        // The family screen reloads after adding by itself, with no pause and resume.
        waitForRows(list, 2);
        assertEquals("妈妈", entry("FamilyNumbers", 1).get("Name").getAsString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In edit mode the dialog shows the old name as a hint, not as text, and the second
        // fillDialog types the new name over it.
        assertEquals("Dad", ((android.widget.EditText) dialog.findViewById(R.id.et_name)).getHint().toString());
        fillDialog("爸爸", "13600000003");
        waitForToast(app.getString(R.string.modify_success));
        assertEquals("爸爸", entry("FamilyNumbers", 0).get("Name").getAsString());
        assertEquals("13600000003", entry("FamilyNumbers", 0).get("Tel").getAsString());
        // A successful edit closes the dialog.
        assertTrue(!dialog.isShowing());
    }

    private void fillDialog(String name, String phone) {
        // Always fills the dialog shown last, so it must be called right after the click that
        // opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.et_name)).setText(name);
        ((android.widget.EditText) dialog.findViewById(R.id.et_phone)).setText(phone);
        dialog.findViewById(R.id.tv_pos_dialog).performClick();
        idle();
    }

    private static void setTime(Activity form, int id, int hour, int minute) {
        TimePicker picker = (TimePicker) form.findViewById(id);
        // Both pickers work in 24-hour values.
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }
}
