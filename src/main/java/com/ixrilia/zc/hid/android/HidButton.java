package com.ixrilia.zc.hid.android;

/**
 * A button of a HID device: its Ixrilia button code (a game action of
 * ButtonEvent), its label and the Android key code that presses it.
 */
public class HidButton {

    private final int buttonCode;
    private final String label;
    private final int androidKeyCode;

    public HidButton(int buttonCode, String label, int androidKeyCode) {
        this.buttonCode = buttonCode;
        this.label = label;
        this.androidKeyCode = androidKeyCode;
    }

    public int getButtonCode() {
        return buttonCode;
    }

    public String getLabel() {
        return label;
    }

    public int getAndroidKeyCode() {
        return androidKeyCode;
    }
}
