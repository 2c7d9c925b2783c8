/*
 * Custom IM message carrying one string. obtain builds one for sending, encode turns it into UTF-8
 * JSON for the wire, and the byte-array constructor reads it back. The Parcelable creator moves it
 * between components by writing only the text.
 */
package com.welvivex.ipa.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.MessageTag;

/**
 * The app's own IM message type: one text, sent as JSON {"content": ...}.
 */
@MessageTag(value = "app:TestMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class TestMessage extends MessageContent {

    private String content;

    public static TestMessage obtain(String content) {
        TestMessage message = new TestMessage();
        message.content = content;
        return message;
    }

    private TestMessage() {
    }

    /**
     * Bad JSON or a missing key leaves content as an empty string rather than null.
     */
    public TestMessage(byte[] data) {
        try {
            content = new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("content");
        } catch (JSONException e) {
            content = "";
        }
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("content", content).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            // Sends an empty payload if building the JSON fails.
            return new byte[0];
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    public static final Parcelable.Creator<TestMessage> CREATOR = new Parcelable.Creator<TestMessage>() {
        @Override
        public TestMessage createFromParcel(Parcel source) {
            // Rebuilds through obtain, since the no-argument constructor is private.
            return obtain(source.readString());
        }

        @Override
        public TestMessage[] newArray(int size) {
            return new TestMessage[size];
        }
    };
}
