// Stand-in for RongCloud's ContactNotificationMessage ("RC:ContactNtf"): a contact notice (an
// operation such as a friend request, from one user to another, with a text), sent as JSON.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.MessageTag;

@MessageTag("RC:ContactNtf")
public class ContactNotificationMessage extends MessageContent {
    private String operation;
    private String sourceUserId;
    private String targetUserId;
    /**
     * These four strings are all this notice holds and encodes. IMLib's ContactNotificationMessage
     * also carries an extra string.
     */
    private String message;

    public static ContactNotificationMessage obtain(String operation, String sourceUserId,
                                                    String targetUserId, String message) {
        ContactNotificationMessage m = new ContactNotificationMessage();
        m.operation = operation;
        m.sourceUserId = sourceUserId;
        m.targetUserId = targetUserId;
        m.message = message;
        return m;
    }

    private ContactNotificationMessage() {
    }

    public ContactNotificationMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            operation = json.optString("operation");
            sourceUserId = json.optString("sourceUserId");
            targetUserId = json.optString("targetUserId");
            message = json.optString("message");
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a contact notice", e);
        }
    }

    public String getOperation() {
        return operation;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("operation", operation).put("sourceUserId", sourceUserId)
                    .put("targetUserId", targetUserId).put("message", message)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operation);
        dest.writeString(sourceUserId);
        dest.writeString(targetUserId);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<ContactNotificationMessage> CREATOR =
            new Parcelable.Creator<ContactNotificationMessage>() {
                @Override
                public ContactNotificationMessage createFromParcel(Parcel source) {
                    return obtain(source.readString(), source.readString(), source.readString(),
                            source.readString());
                }

                @Override
                public ContactNotificationMessage[] newArray(int size) {
                    return new ContactNotificationMessage[size];
                }
            };
}
