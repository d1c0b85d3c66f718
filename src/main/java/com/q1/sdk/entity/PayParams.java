/*
 * Carries the game's order between screens as a Parcelable; writeToParcel and the Parcel
 * constructor handle the nine string fields in one fixed order.
 */
package com.q1.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's order; money is in whole yuan, e.g. "30".
 */
public class PayParams implements Parcelable {
    public String serverId;
    public String roleId;
    public String userId;
    public String money;
    public String orderItem;
    public String orderNo;
    public String orderSign;
    public String developerPayload;
    public String notifyurl;

    /**
     * Empty constructor for filling the public fields directly.
     */
    public PayParams() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both methods, or values land in the wrong fields.
     */
    protected PayParams(Parcel in) {
        serverId = in.readString();
        roleId = in.readString();
        userId = in.readString();
        money = in.readString();
        orderItem = in.readString();
        orderNo = in.readString();
        orderSign = in.readString();
        developerPayload = in.readString();
        notifyurl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverId);
        dest.writeString(roleId);
        dest.writeString(userId);
        dest.writeString(money);
        dest.writeString(orderItem);
        dest.writeString(orderNo);
        dest.writeString(orderSign);
        dest.writeString(developerPayload);
        dest.writeString(notifyurl);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Required by Parcelable; Android uses it to rebuild a PayParams, or an array of them, from a
     * Parcel.
     */
    public static final Creator<PayParams> CREATOR = new Creator<PayParams>() {
        @Override
        public PayParams createFromParcel(Parcel in) {
            return new PayParams(in);
        }

        @Override
        public PayParams[] newArray(int size) {
            return new PayParams[size];
        }
    };
}
