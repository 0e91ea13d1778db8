/*
 * Parcelable holder for a push message's five strings, so the message can be passed in an Intent
 * or Bundle. The parcel constructor reads the strings back in the same order writeToParcel writes
 * them.
 */
package vip.qufenqian.crayfish.entities.push;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessage implements Parcelable {
    /**
     * The platform looks up this public static CREATOR field to rebuild instances from a parcel,
     * both singly and as arrays.
     */
    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel parcel) {
            return new PushMessage(parcel);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
    public String action;
    public String title;
    public String content;
    public String item0;
    public String item1;

    public PushMessage() {}

    /**
     * Strings in a parcel carry no names, so changing the order here without changing
     * writeToParcel the same way would swap field values.
     */
    protected PushMessage(Parcel parcel) {
        action = parcel.readString();
        title = parcel.readString();
        content = parcel.readString();
        item0 = parcel.readString();
        item1 = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(action);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeString(item0);
        parcel.writeString(item1);
    }

    @Override
    public int describeContents() {
        // Zero because only strings are written and no file descriptors.
        return 0;
    }
}
