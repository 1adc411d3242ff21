/*
 * Holds one chat message as public fields with no defaults, so every String starts null and the
 * three flags start false until assigned. The class is Serializable under the public
 * serialVersionUID.
 */
package com.fendara.guanaibao.bean;

import java.io.Serializable;

/**
 * 聊天记录实体类
 */
public class ChatRecords implements Serializable {
    /**
     * Holds the simple class name "ChatRecords" for use as a log tag.
     */
    public static final String TAG = ChatRecords.class.getSimpleName();
    public static final long serialVersionUID = 1L;
    public String sourceName;
    public String targetName;
    public String sourceMacid;
    public String targetMacid;
    public String dataType;
    public String fileData;
    public boolean isMsgType;
    public boolean isRead;
    public boolean isRecently;
    public String sourceImageUrl;
    public String babyName;
    public String time;
    public String content;

    @Override
    public String toString() {
        // Prints every instance field except babyName.
        return "ChatRecords [sourceName=" + sourceName + ", targetName=" + targetName
                + ", sourceMacid=" + sourceMacid + ", targetMacid=" + targetMacid
                + ", dataType=" + dataType + ", fileData=" + fileData
                + ", isMsgType=" + isMsgType + ", isRead=" + isRead
                + ", isRecently=" + isRecently + ", sourceImageUrl="
                + sourceImageUrl + ", time=" + time + ", content="
                + content + "]";
    }
}
