package com.ixrilia.zc.hid.android;

/**
 * A joystick of a HID device: the motion event axis, range and flat (dead
 * zone) of its X and Y axes. An axis id of -1 means no axis.
 */
public class HidJoystick {

    private int xAxisId = -1;
    private float maxX;
    private float minX;
    private float flatX;
    private int yAxisId = -1;
    private float maxY;
    private float minY;
    private float flatY;

    public HidJoystick() {
    }

    public HidJoystick(int xAxisId, float maxX, float minX, float flatX,
            int yAxisId, float maxY, float minY, float flatY) {
        setXaxisInfo(xAxisId, maxX, minX, flatX);
        setYaxisInfo(yAxisId, maxY, minY, flatY);
    }

    public void setXaxisInfo(int axisId, float max, float min, float flat) {
        xAxisId = axisId;
        maxX = max;
        minX = min;
        flatX = flat;
    }

    public void setYaxisInfo(int axisId, float max, float min, float flat) {
        yAxisId = axisId;
        maxY = max;
        minY = min;
        flatY = flat;
    }

    public int getXaxisId() {
        return xAxisId;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMinX() {
        return minX;
    }

    public float getFlatX() {
        return flatX;
    }

    public int getYaxisId() {
        return yAxisId;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMinY() {
        return minY;
    }

    public float getFlatY() {
        return flatY;
    }
}
