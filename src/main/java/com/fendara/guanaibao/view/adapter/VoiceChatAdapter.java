/*
 * Shows one baby's chat messages, with non-user messages on the left next to the baby's picture
 * and user messages on the right next to the profile picture, and plays voice messages through a
 * single shared MediaPlayer. Each bind runs ensureVoiceFile, which either measures a local file in
 * the rec folder that still lacks a length or downloads it and then measures it in updateDuration.
 * Tapping a voice bubble calls playVoice, which stops any current playback, starts the chosen file
 * and animates the bubble; playingRecord and playingView hold that pair until stopPlaying restores
 * the resting background.
 */
package com.fendara.guanaibao.view.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.callback.NetCallback;
import com.calrolix.timepicker.date.DateUtils;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.util.AppHelper;
import com.example.Command.db.dao.MultimediaRecordDao;
import com.example.Command.entity.MultimediaRecord;
import com.example.Command.net.download.FileDownloader;
import com.sqlite.db.manager.DbManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoiceChatAdapter extends BaseAdapter {
    private static final String TAG = VoiceChatAdapter.class.getSimpleName();
    
    private Context context;
    private List<MultimediaRecord> records;
    private MultimediaRecordDao recordDao;
    
    private LayoutInflater inflater;
    private AnimationDrawable animation;
    /**
     * One player is shared by every row, so starting a message first stops whichever one is
     * playing; releasePlayer frees it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Userprofile userProfile;
    private BabyInfo babyInfo;
    
    /**
     * The record and bubble of the current or last playback; stopPlaying and refreshPlayingStatus
     * read them, and they are set only after playback has started.
     */
    MultimediaRecord playingRecord;
    View playingView;
    
    public VoiceChatAdapter(Context context, BabyInfo babyInfo) {
        this.context = context;
        this.babyInfo = babyInfo;
        records = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        // recordDao is created only when a user profile loads, and the baby's Id and Macid are
        // passed along for it; when it stays null, updateDuration still updates the in-memory
        // record but skips the database.
        userProfile = AppHelper.loadUserProfile(context);
        if (userProfile != null) {
            DbManager dbManager = DbManager.getInstance(context);
            recordDao = dbManager.getDao(MultimediaRecordDao.class, MultimediaRecord.class,
                    babyInfo.Id + babyInfo.Macid);
        }
    }

    /**
     * Takes the AnimationDrawable that was just set as the view's background; stop followed by
     * start restarts it from the first frame even if it was already running.
     */
    private void startAnimation(View view) {
        animation = (AnimationDrawable) view.getBackground();
        animation.stop(); 
        animation.start(); 
    }
    
    private void playVoice(final MultimediaRecord record, final View view) {
        String content = record.getContent();
        
        String voicePath = "";
        // Content names a file under rec; a name whose canonical path leaves that folder, such as
        // one containing ../, is not played.
        if (!isInRecFolder(content)) {
            return;
        }
        try {
            voicePath = getRecordPath(context.getApplicationContext(), "/rec/" + content);
            File voiceFile = new File(voicePath);
            // A missing file starts a download through ensureVoiceFile and this tap ends there; a
            // later tap plays the downloaded file.
            if (!voiceFile.exists()) {
                ensureVoiceFile(record);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            // A tap during playback first stops it; if the tap was on the same record, that is the
            // whole action, so a second tap on a playing bubble acts as stop.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                stopPlaying();
                if (playingRecord != null && playingRecord.getId().equals(record.getId())) {
                    return; 
                }
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(voicePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            record.setPlaying(true);
            boolean left = record.isUser() ? false : true;
            if (left) {
                view.setBackgroundResource(R.drawable.playing_rec_voice);
            } else {
                view.setBackgroundResource(R.drawable.playing_to_rec_voice);
            }
            startAnimation(view);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            playingRecord = record;
            playingView = view;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void updateDuration(MultimediaRecord record, String voicePath) {
        // The clone takes the new length while record keeps its old values until after the
        // database call, so recordDao.update is given both the new row and the one to match.
        MultimediaRecord updatedRecord = (MultimediaRecord) record.clone();
        try {
            File voiceFile = new File(voicePath);
            if (!voiceFile.exists()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (updatedRecord != null) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(voicePath);
            String duration = mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(duration)) {
                // METADATA_KEY_DURATION is in milliseconds and is rounded up to whole seconds; for
                // example 3200 becomes 3.2 and then 4, stored as 4 followed by two apostrophes.
                final String length = "" + (int) Math.ceil(Double.parseDouble(duration) / 1000);
                updatedRecord.setTimeLen(length + "''");
                if (recordDao != null) {
                    recordDao.update(updatedRecord, record);
                }
                record.setTimeLen(length + "''");
                // The text view linked to the record in getView is updated on the main looper,
                // since this method is also reached from the download callback.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    public void run() {
                        TextView tvLength = (TextView) record.getObject();
                        record.setTimeLen(length + "''");
                        if (tvLength != null) {
                            tvLength.setText(length + "''");
                        }
                    }
                });
            }
        }       
    }
    
    private void stopPlaying() {
        animation.stop();
        playingRecord.setPlaying(false);
        refreshPlayingStatus();
        boolean left = playingRecord.isUser() ? false : true;
        if (left) {
            playingView.setBackgroundResource(R.drawable.chatfrom_bg3);
        } else {
            playingView.setBackgroundResource(R.drawable.chatto_bg3);
        }
    }
    
    /**
     * Builds a path under the app's external files directory; callers pass names that begin with
     * /rec/, so voice files sit in that rec subfolder.
     */
    public String getRecordPath(Context context, String fileName) {
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator + fileName;
    }

    private boolean isInRecFolder(String fileName) {
        try {
            Context appContext = context.getApplicationContext();
            // Both sides are canonical paths, so . and .. parts and links are resolved before the
            // prefix test; adding the separator stops a sibling folder whose name merely starts
            // with rec from passing.
            String recDir = new File(getRecordPath(appContext, "/rec/")).getCanonicalPath();
            String target = new File(getRecordPath(appContext, "/rec/" + fileName)).getCanonicalPath();
            return target.startsWith(recDir + File.separator);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public void refreshPlayingStatus() {
        if (records != null && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                MultimediaRecord record = records.get(i);
                // Only the record whose id equals playingRecord's id gets the flag, so records are
                // matched by id even when a reload supplies new objects.
                if (playingRecord != null && playingRecord.getId().equals(record.getId())) {
                    records.get(i).setPlaying(true);
                } else {
                    records.get(i).setPlaying(false);
                }
            }
        }
    }

    /**
     * 添加消息对象
     * 
     * @param record
     */
    public void addRecord(MultimediaRecord record) {
        records.add(record);
        notifyDataSetChanged();
    }
    
    /**
     * Replaces the contents and sorts them in MultimediaRecord's natural order, as addRecords
     * does; addRecord appends without sorting.
     */
    public void setRecords(List<MultimediaRecord> records) {
        this.records.clear();
        this.records.addAll(records);
        Collections.sort(this.records);
        notifyDataSetChanged();
    }
    
    /**
     * Meant for when the list goes away: the field is not replaced afterwards, so later calls
     * reach the released player.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }
    
    public void addRecords(List<MultimediaRecord> records) {
        this.records.addAll(records);
        Collections.sort(this.records);
        notifyDataSetChanged();
    }

    static class ChatViewHolder {
        public TextView sendTimeView;
        public TextView userNameView;
        public TextView contentView;
        public TextView timeView;
        ImageView headImage; 
        public boolean isLeft = true;
    }
    
    public void ensureVoiceFile(final MultimediaRecord record) {
        String content = record.getContent();
        // The add time is sent with the download request, formatted to the second and then
        // URL-encoded as UTF-8.
        String addTimeStr = DateUtils.getInstance().formatMillis(record.getAddtime(), "yyyy-MM-dd HH:mm:ss");
        if (!TextUtils.isEmpty(content)) {
            if (!isInRecFolder(content)) {
                return;
            }
            try {
                String voicePath = getRecordPath(context.getApplicationContext(), "/rec/" + content);
                File voiceFile = new File(voicePath);
                // A local file needs no download; it is measured only when the record has no
                // length yet, so rebinding a row does not reread the file each time.
                if (voiceFile.exists()) {
                    if (TextUtils.isEmpty(record.getTimeLen())) {
                        updateDuration(record, voicePath);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String addtimeEncode = "";
            try {
                addtimeEncode = URLEncoder.encode(addTimeStr, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(addtimeEncode)) {
                // The request carries the file name and encoded add time; FileDownloader is given
                // rec as the folder and content as the file name, and onSuccess hands the
                // resulting path to updateDuration. Failures do nothing here, so the next bind of
                // the row requests the file again.
                String action = "/GetDateServices.asmx/GetDate?method=DownVoice" + "&FileName="
                        + content + "&Addtime=" + addtimeEncode;
                
                new FileDownloader(context.getApplicationContext(), action, true, "/rec/", content, new NetCallback() {
                    
                    @Override
                    public void onSuccessList(List list) {
                    }
                    
                    @Override
                    public void onFailure(NetworkReasonEnums wrongReason, String msg) {
                    }
                    
                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        String voicePath = (String) data;
                        updateDuration(record, voicePath);
                    }
                    
                });
            }
        }
    }
    

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 两种类型的item
     */
    @Override
    public int getItemViewType(int position) {
        // User records return type 1 and use the right-hand layout, the others type 0 and the left
        // one; with getViewTypeCount at 2, the list hands back only a recycled view of the same
        // type, so the cached holder matches the layout.
        MultimediaRecord record = records.get(position);
        return record.isUser() ? 1 : 0;
    }

    /** 根据显示的类型，返回类型总数，这里是两种 */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder = null;
        MultimediaRecord record = records.get(position);
        boolean left = record.isUser() ? false : true;
        if (convertView == null) {
            if (left) {
                convertView = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
            } else {
                convertView = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
            }
            holder = new ChatViewHolder();
            holder.sendTimeView = (TextView) convertView.findViewById(R.id.tv_sendtime);
            holder.userNameView = (TextView) convertView.findViewById(R.id.tv_username);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.headImage = (ImageView) convertView.findViewById(R.id.iv_userhead);
            holder.isLeft = left;
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }
        // Links the record to its current content view so a length measured later lands on
        // whichever row shows it.
        record.setObject(holder.contentView);
        // Runs on every bind, so scrolling a voice row into view is what triggers its download or
        // its length measurement.
        ensureVoiceFile(record);
        holder.sendTimeView.setText(DateUtils.getInstance().formatMillis(record.getAddtime(), "yyyy-MM-dd HH:mm:ss"));
        if (left) {
            // A bubble animates only when the player is running and this record carries the
            // playing flag, so a recycled view does not keep another message's animation.
            if (mediaPlayer.isPlaying() && record.isPlaying()) {
                holder.contentView.setBackgroundResource(R.drawable.playing_rec_voice);
                startAnimation(holder.contentView);
            } else {
                holder.contentView.setBackgroundResource(R.drawable.chatfrom_bg3);
            }
            AppHelper.imageLoader.displayImage(babyInfo.BabyPic, holder.headImage, AppHelper.displayOptions, AppHelper.loadingListener);
        } else {
            if (mediaPlayer.isPlaying() && record.isPlaying()) {
                holder.contentView.setBackgroundResource(R.drawable.playing_to_rec_voice);
                startAnimation(holder.contentView);
            } else {
                holder.contentView.setBackgroundResource(R.drawable.chatto_bg3);
            }
            AppHelper.imageLoader.displayImage(userProfile == null ? null : userProfile.userpic, holder.headImage, AppHelper.displayOptions, AppHelper.loadingListener);
        }
        // Info type 0 is voice and shows its length; any other type treats content as the name of
        // a string resource and falls back to the raw text when no resource has that name.
        if (record.getInfoType().equals("0")) {
            holder.contentView.setText(record.getTimeLen());
        } else {
            try {
                int voiceResId = context.getResources().getIdentifier(record.getContent(), "string", context.getPackageName());
                if (voiceResId == 0) {
                    holder.contentView.setText(record.getContent());
                }
                else {
                    holder.contentView.setText(context.getString(voiceResId));
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.contentView.setText(record.getContent());
            }
            holder.timeView.setText("");
        }
        
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(final View view) {
                // Taps on non-voice bubbles do nothing; after playVoice the flags are recomputed
                // so later binds mark the right bubble as playing.
                if (record.getInfoType().equals("0")) {//语音
                    playVoice(record, view);
                    refreshPlayingStatus();
                }
            }
        });
        return convertView;
    }

}
