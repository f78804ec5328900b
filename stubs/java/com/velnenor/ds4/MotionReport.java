// Stand-in for the controller Bluetooth service's motion report parcelable (com.velnenor.ds4): the fields
// DS4 reads; the real Parcel layout is unknown.
package com.velnenor.ds4;

import android.os.Parcel;
import android.os.Parcelable;

public class MotionReport implements Parcelable {
    public static class Axes {
        public float x, y, z, w;
    }

    public final Axes orientation = new Axes(), angularVelocity = new Axes(), acceleration = new Axes();
    public long timestamp;

    public MotionReport() {
        orientation.w = 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloatArray(new float[]{orientation.x, orientation.y, orientation.z, orientation.w,
                angularVelocity.x, angularVelocity.y, angularVelocity.z, acceleration.x, acceleration.y, acceleration.z});
        out.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MotionReport> CREATOR = new Creator<MotionReport>() {
        public MotionReport createFromParcel(Parcel in) {
            MotionReport r = new MotionReport();
            float[] v = in.createFloatArray();
            r.orientation.x = v[0]; r.orientation.y = v[1]; r.orientation.z = v[2]; r.orientation.w = v[3];
            r.angularVelocity.x = v[4]; r.angularVelocity.y = v[5]; r.angularVelocity.z = v[6];
            r.acceleration.x = v[7]; r.acceleration.y = v[8]; r.acceleration.z = v[9];
            r.timestamp = in.readLong();
            return r;
        }

        public MotionReport[] newArray(int size) {
            return new MotionReport[size];
        }
    };
}
