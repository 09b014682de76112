package com.ixrilia.zc.hid.android;

/**
 * A button of an arcade stick, which sends one of twelve arcade keys instead
 * of an Android key code.
 */
public class ArcadeButton extends HidButton {

    public static final int KEY_1 = 1;
    public static final int KEY_2 = 2;
    public static final int KEY_3 = 3;
    public static final int KEY_4 = 4;
    public static final int KEY_5 = 5;
    public static final int KEY_6 = 6;
    public static final int KEY_7 = 7;
    public static final int KEY_8 = 8;
    public static final int KEY_9 = 9;
    public static final int KEY_10 = 10;
    public static final int KEY_11 = 11;
    public static final int KEY_12 = 12;

    private final int arcadeKey;

    public ArcadeButton(int buttonCode, String label, int arcadeKey) {
        super(buttonCode, label, -1);
        this.arcadeKey = arcadeKey;
    }

    public int getArcadeKey() {
        return arcadeKey;
    }
}
