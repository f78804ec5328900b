// Stand-in for the controller Bluetooth service's motion report (com.velnenor.ds4): the fields DS4 reads;
// a plain class, as reports only travel in-process here (the real Parcel layout is unknown).
package com.velnenor.ds4;

public class MotionReport {
    public static class Axes {
        public float x, y, z, w;
    }

    public final Axes orientation = new Axes(), angularVelocity = new Axes(), acceleration = new Axes();
    public long timestamp;

    public MotionReport() {
        orientation.w = 1;
    }
}
