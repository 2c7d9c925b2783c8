// Stand-in for RongCloud's RealTimeLocationStartMessage ("RC:RLStart"): the notice that a user
// began sharing their location, sent as {"content": text}. No location is shared here.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.MessageTag;

@MessageTag("RC:RLStart")
public class RealTimeLocationStartMessage extends MessageContent {
    private final String content;

    public RealTimeLocationStartMessage(byte[] data) {
        try {
            content = new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("content");
        } catch (JSONException e) {
            // RongCloud's messages log a JSON error here and keep empty fields; this stub throws,
            // which readBack turns into IllegalStateException.
            throw new IllegalArgumentException("not a location message", e);
        }
    }

    private RealTimeLocationStartMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("content", content).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    public static final Parcelable.Creator<RealTimeLocationStartMessage> CREATOR =
            new Parcelable.Creator<RealTimeLocationStartMessage>() {
                @Override
                public RealTimeLocationStartMessage createFromParcel(Parcel source) {
                    return new RealTimeLocationStartMessage(source.readString());
                }

                @Override
                public RealTimeLocationStartMessage[] newArray(int size) {
                    return new RealTimeLocationStartMessage[size];
                }
            };
}
