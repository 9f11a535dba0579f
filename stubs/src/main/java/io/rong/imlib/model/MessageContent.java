/*
 * Stand-in for the RongCloud IM SDK, written for this project: the base of message bodies. A
 * subclass encodes itself to bytes; the client decodes a delivered copy through the subclass's
 * (byte[]) constructor.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public MessageContent() {
    }

    public abstract byte[] encode();

    @Override
    public int describeContents() {
        return 0;
    }
}
