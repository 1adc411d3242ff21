/*
 * Connects the chat screen, the per-watch record table and the push path. The constructor
 * registers the instance in the static recordListener slot and loads the newest records into the
 * view. Pushes then reach onRecordReceived, which shows a clip from this chat's watch, or stores a
 * clip from another watch in that watch's table through keepRecord. keepRecord is static and needs
 * no presenter, so it also works when no chat is open.
 */
package com.fendara.guanaibao.presenter;

import android.content.Context;

import com.example.Command.callback.OnRecordReceivedListener;
import com.example.Command.db.dao.MultimediaRecordDao;
import com.example.Command.entity.MultimediaRecord;
import com.example.Command.view.MultimediaView;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.dao.BabyInfoDao;
import com.fendara.guanaibao.util.AppHelper;
import com.sqlite.core.db.DbManager;

/**
 * Presenter of an open voice chat. It shows the newest page of the stored records and, while the chat is
 * open, is the record listener the push path hands received clips to (setListener(null) gives the
 * notification path back). A pushed record has no id and no time, so they are filled in here.
 */
public class BabyPresenter implements OnRecordReceivedListener {
    /**
     * One slot serves the whole process: the most recently constructed presenter or the last
     * setListener value wins.
     */
    private static OnRecordReceivedListener recordListener;
    private Context context;
    private MultimediaView view;
    private BabyInfo babyInfo;

    public BabyPresenter(Context context, MultimediaView view, BabyInfo babyInfo) {
        this.context = context;
        this.view = view;
        this.babyInfo = babyInfo;
        recordListener = this;
        // Without a stored user profile, the view gets no setRecords call at all.
        if (AppHelper.loadUserProfile(context) != null) {
            // Newest first by Addtime, starting at row 0, at most 20 records.
            view.setRecords(recordDao(context, babyInfo).query(new MultimediaRecord(), null, null, null,
                    "Addtime desc", "0,20"));
        }
    }

    public static OnRecordReceivedListener getRecordListener() {
        return recordListener;
    }

    public void setListener(OnRecordReceivedListener listener) {
        recordListener = listener;
    }

    /** The chat's records of one baby and watch, as the chat screen keys them. */
    private static MultimediaRecordDao recordDao(Context context, BabyInfo babyInfo) {
        return DbManager.getInstance(context).getDao(MultimediaRecordDao.class, MultimediaRecord.class,
                babyInfo.Id + babyInfo.Macid);
    }

    private static void fillIdAndTime(MultimediaRecord record) {
        // Both values are read from the clock separately. A pushed record's id is therefore its
        // arrival time as a string, and it can differ from Addtime by a millisecond.
        record.setId(String.valueOf(System.currentTimeMillis()));
        record.setAddtime(System.currentTimeMillis());
    }

    /** Stores a clip received while its watch's chat is closed, so the chat shows it when opened. */
    public static void keepRecord(Context context, MultimediaRecord record) {
        // The record's target is the watch's Macid, the same value onRecordReceived compares; it
        // selects the baby and therefore the table.
        BabyInfo babyInfo = BabyInfoDao.getInstance(context).getBabyInfo(record.getTarget());
        // An unknown watch or a missing profile drops the record without storing it.
        if (babyInfo != null && AppHelper.loadUserProfile(context) != null) {
            fillIdAndTime(record);
            recordDao(context, babyInfo).insert(record);
        }
    }

    /** This chat's watch's clips show at once (the screen stores them); another watch's clip is kept for its chat. */
    @Override
    public void onRecordReceived(MultimediaRecord record) {
        // A null target fails this test and goes to keepRecord.
        if (babyInfo.Macid.equals(record.getTarget())) {
            fillIdAndTime(record);
            view.addRecord(record);
        } else {
            keepRecord(context, record);
        }
    }
}
