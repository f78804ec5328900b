// Stand-in for the controller Bluetooth service's touchpad report parcelable (com.velnenor.ds4): the fields
// DS4 reads; the real Parcel layout is unknown.
package com.velnenor.ds4;

import android.os.Parcel;
import android.os.Parcelable;

public class TouchReport implements Parcelable {
    public static class Touch {
        public int id, x, y;
    }

    public int dataCount;
    public final Touch touch0 = new Touch(), touch1 = new Touch();
    public long timestamp;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeIntArray(new int[]{dataCount, touch0.id, touch0.x, touch0.y, touch1.id, touch1.x, touch1.y});
        out.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TouchReport> CREATOR = new Creator<TouchReport>() {
        public TouchReport createFromParcel(Parcel in) {
            TouchReport r = new TouchReport();
            int[] v = in.createIntArray();
            r.dataCount = v[0];
            r.touch0.id = v[1]; r.touch0.x = v[2]; r.touch0.y = v[3];
            r.touch1.id = v[4]; r.touch1.x = v[5]; r.touch1.y = v[6];
            r.timestamp = in.readLong();
            return r;
        }

        public TouchReport[] newArray(int size) {
            return new TouchReport[size];
        }
    };
}
