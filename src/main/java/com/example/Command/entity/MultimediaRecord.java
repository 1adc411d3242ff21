/*
 * Holds one intercom record as it comes from the database or a push. It offers plain getters and
 * setters, an ordering by Addtime for sorting, and a shallow copy through clone.
 */
package com.example.Command.entity;

/**
 * One intercom message with a watch. InfoType "0" is a voice clip whose Content is the file name under
 * rec/; Addtime is in milliseconds. Records sort oldest first. playing and object (the view showing it)
 * are not stored.
 */
public class MultimediaRecord implements Comparable<MultimediaRecord>, Cloneable {
    private String id;
    private String target;
    private String userId;
    private String content;
    private String infoType;
    private String timeLen;
    private long addtime;
    private boolean user;
    /**
     * transient also keeps these two fields out of Java serialization, and by default out of
     * Gson's reading and writing.
     */
    private transient boolean playing;
    private transient Object object;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(String timeLen) {
        this.timeLen = timeLen;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public boolean isUser() {
        return user;
    }

    public void setUser(boolean user) {
        this.user = user;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public int compareTo(MultimediaRecord another) {
        // Compares the longs directly instead of casting their difference to int, which could
        // overflow and flip the sign for times far apart. Equal times give 0, so a stable sort
        // keeps such records in their incoming order.
        return addtime < another.addtime ? -1 : (addtime == another.addtime ? 0 : 1);
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies field by field, so the copy shares the strings and the object
            // reference with the original. Because the class implements Cloneable, the call does
            // not throw here.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
