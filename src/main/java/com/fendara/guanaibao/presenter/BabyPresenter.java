package com.fendara.guanaibao.presenter;

import android.content.Context;

import com.example.Command.callback.OnRecordReceivedListener;
import com.example.Command.db.dao.MultimediaRecordDao;
import com.example.Command.entity.MultimediaRecord;
import com.example.Command.view.MultimediaView;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.util.AppHelper;
import com.sqlite.core.db.DbManager;

/**
 * Presenter of an open voice chat. It shows the newest page of the stored records and, while the chat is
 * open, is the record listener the push path hands received clips to (setListener(null) gives the
 * notification path back). A pushed record has no id and no time, so they are filled in here.
 */
public class BabyPresenter implements OnRecordReceivedListener {
    private static OnRecordReceivedListener recordListener;
    private MultimediaView view;
    private BabyInfo babyInfo;

    public BabyPresenter(Context context, MultimediaView view, BabyInfo babyInfo) {
        this.view = view;
        this.babyInfo = babyInfo;
        recordListener = this;
        if (AppHelper.loadUserProfile(context) != null) {
            MultimediaRecordDao recordDao = DbManager.getInstance(context).getDao(MultimediaRecordDao.class,
                    MultimediaRecord.class, babyInfo.Id + babyInfo.Macid);
            view.setRecords(recordDao.query(new MultimediaRecord(), null, null, null, "Addtime desc", "0,20"));
        }
    }

    public static OnRecordReceivedListener getRecordListener() {
        return recordListener;
    }

    public void setListener(OnRecordReceivedListener listener) {
        recordListener = listener;
    }

    /** Only this chat's watch's records are shown; the chat shows them at once, so no notification is due. */
    @Override
    public void onRecordReceived(MultimediaRecord record) {
        if (babyInfo.Macid.equals(record.getTarget())) {
            record.setId(String.valueOf(System.currentTimeMillis()));
            record.setAddtime(System.currentTimeMillis());
            view.addRecord(record);
        }
    }
}
