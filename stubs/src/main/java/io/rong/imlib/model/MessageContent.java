// Stand-in for RongCloud IMLib's MessageContent: the body of a message. A type has a @MessageTag,
// a (byte[]) constructor that reads what encode() wrote, and a Parcelable CREATOR.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    @Override
    public int describeContents() {
        return 0;
    }
}
