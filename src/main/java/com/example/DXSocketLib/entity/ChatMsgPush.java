/*
 * Gives read-only access to the fields Gson fills from a push message; fields absent from the JSON
 * stay null.
 */
package com.example.DXSocketLib.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One intercom push (type "15"), read by Gson: the watch, the clip's file name, its type ("0" = voice)
 * and the sender's name.
 */
public class ChatMsgPush {
    /**
     * Gson reads each field from the capitalized key or its lower-camel alternate, and writes it
     * under the capitalized one.
     */
    @SerializedName(value = "Macid", alternate = {"macid"})
    private String macid;
    @SerializedName(value = "Content", alternate = {"content"})
    private String content;
    @SerializedName(value = "DataType", alternate = {"dataType"})
    private String dataType;
    @SerializedName(value = "FullName", alternate = {"fullName"})
    private String fullName;

    public String getMacid() {
        return macid;
    }

    public String getContent() {
        return content;
    }

    public String getDataType() {
        return dataType;
    }

    public String getFullName() {
        return fullName;
    }
}
