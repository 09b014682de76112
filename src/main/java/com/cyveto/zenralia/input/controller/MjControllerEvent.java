/*
 * Carries one controller report across Binder. The Parcel constructor reads the fields in a fixed
 * order and writeToParcel writes them in that same order. CREATOR is what the listener Stub uses
 * to rebuild an event from an incoming parcel. Once built, the event is read only through its
 * getters, since no setter exists.
 */
package com.cyveto.zenralia.input.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One controller report of the companion service (com.cyveto.mj): the controller, its time in
 * nanoseconds, the touch pad, the key bits (1 click, 2 home, 4 app, 8 volume down, 0x10 volume
 * up), and orientation (x, y, z, w), acceleration, gyroscope and recentered orientation.
 */
public class MjControllerEvent implements Parcelable {
    private int mControllerId;
    private long mTimestamp;
    private float mTouchpadX;
    private float mTouchpadY;
    private int mTouched;
    private int mKeyState;
    /**
     * The arrays are final and fixed in size because readFloatArray fills an existing array and
     * throws when the incoming length differs, so a sender must send 4, 3, 3 and 4 floats.
     */
    private final float[] mOrientation = new float[4];
    private final float[] mAccel = new float[3];
    private final float[] mGyro = new float[3];
    private final float[] mRecenteredOrien = new float[4];

    /**
     * Field order must mirror writeToParcel and the service's writer exactly; a swapped or missing
     * field shifts every later read.
     */
    protected MjControllerEvent(Parcel in) {
        mControllerId = in.readInt();
        mTimestamp = in.readLong();
        mTouchpadX = in.readFloat();
        mTouchpadY = in.readFloat();
        mTouched = in.readInt();
        mKeyState = in.readInt();
        in.readFloatArray(mOrientation);
        in.readFloatArray(mAccel);
        in.readFloatArray(mGyro);
        in.readFloatArray(mRecenteredOrien);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mControllerId);
        out.writeLong(mTimestamp);
        out.writeFloat(mTouchpadX);
        out.writeFloat(mTouchpadY);
        out.writeInt(mTouched);
        out.writeInt(mKeyState);
        // writeFloatArray writes the length before the values, which is the length the reader
        // checks against its own array.
        out.writeFloatArray(mOrientation);
        out.writeFloatArray(mAccel);
        out.writeFloatArray(mGyro);
        out.writeFloatArray(mRecenteredOrien);
    }

    @Override
    public int describeContents() {
        // 0 because the event carries no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this static field named CREATOR to rebuild events; newArray serves arrays
     * of them.
     */
    public static final Creator<MjControllerEvent> CREATOR = new Creator<MjControllerEvent>() {
        @Override
        public MjControllerEvent createFromParcel(Parcel in) {
            return new MjControllerEvent(in);
        }

        @Override
        public MjControllerEvent[] newArray(int size) {
            return new MjControllerEvent[size];
        }
    };

    public int getControllerId() { return mControllerId; }
    public long getTimestamp() { return mTimestamp; }
    public float getTouchpadX() { return mTouchpadX; }
    public float getTouchpadY() { return mTouchpadY; }
    public int getTouched() { return mTouched; }
    /**
     * Test a key with its bit from the class comment, e.g. (getKeyState() & 0x2) != 0 is true
     * while home is down.
     */
    public int getKeyState() { return mKeyState; }
    /**
     * The quaternion is stored as x, y, z, w at indexes 0 to 3; the recentered getters read their
     * array the same way.
     */
    public float getOrientationX() { return mOrientation[0]; }
    public float getOrientationY() { return mOrientation[1]; }
    public float getOrientationZ() { return mOrientation[2]; }
    public float getOrientationW() { return mOrientation[3]; }
    public float getAccelX() { return mAccel[0]; }
    public float getAccelY() { return mAccel[1]; }
    public float getAccelZ() { return mAccel[2]; }
    public float getGyroX() { return mGyro[0]; }
    public float getGyroY() { return mGyro[1]; }
    public float getGyroZ() { return mGyro[2]; }
    public float getRecenteredOrienX() { return mRecenteredOrien[0]; }
    public float getRecenteredOrienY() { return mRecenteredOrien[1]; }
    public float getRecenteredOrienZ() { return mRecenteredOrien[2]; }
    public float getRecenteredOrienW() { return mRecenteredOrien[3]; }
}
