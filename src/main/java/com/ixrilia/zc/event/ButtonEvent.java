package com.ixrilia.zc.event;

/**
 * ButtonEvent class
 * <P>
 * A button of a controller was pressed or released. The game action tells
 * what the button stands for; the constants are looked up by name in the HID
 * settings files.
 */
public final class ButtonEvent {

    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;
    public static final int A = 5;
    public static final int B = 6;
    public static final int C = 7;
    public static final int D = 8;
    public static final int E = 9;
    public static final int F = 10;
    public static final int G = 11;
    public static final int H = 12;
    public static final int CENTER = 31;
    public static final int L1 = 102;
    public static final int R1 = 103;
    public static final int L2 = 104;
    public static final int R2 = 105;
    public static final int THUMBL = 106;
    public static final int THUMBR = 107;
    public static final int START = 108;
    public static final int SELECT = 109;
    public static final int MODE = 110;
    public static final int POWER = 111;
    public static final int BUTTON_1 = 188;
    public static final int BUTTON_2 = 189;
    public static final int BUTTON_3 = 190;
    public static final int BUTTON_4 = 191;
    public static final int BUTTON_5 = 192;
    public static final int BUTTON_6 = 193;
    public static final int BUTTON_7 = 194;
    public static final int BUTTON_8 = 195;
    public static final int BUTTON_9 = 196;
    public static final int BUTTON_10 = 197;
    public static final int BUTTON_11 = 198;
    public static final int BUTTON_12 = 199;
    public static final int BUTTON_13 = 200;
    public static final int BUTTON_14 = 201;
    public static final int BUTTON_15 = 202;
    public static final int BUTTON_16 = 203;

    private final int buttonId;
    private final int gameAction;

    public ButtonEvent(int buttonId, int gameAction) {
        this.buttonId = buttonId;
        this.gameAction = gameAction;
    }

    /**
     * Returns the index of the button in the controller's configuration
     */
    public int getButtonId() {
        return buttonId;
    }

    /**
     * Returns the game action of the button, one of the constants above
     */
    public int getGameAction() {
        return gameAction;
    }
}
