package com.cyveto.zenralia.input;

public class InputManagerFactory {
    public final static int InputManager_Type_Normal = 0x01;
    public final static int InputManager_Type_For_Unreal = 0x02;
    public final static int InputManager_Type_For_BLE = 0x03;

    /**
     * Creates a new manager for type 1, 2 or 3 (BLE, whose protocol the normal manager takes); any
     * other value returns null.
     */
    static ZenraliaInputManagerBaseClass getInputManager(int inputManagerType) {
        ZenraliaInputManagerBaseClass ret = null;
        switch (inputManagerType) {
            case InputManager_Type_For_BLE:
            case InputManager_Type_Normal:
                ret = new ZenraliaInputManagerForNormal();
                break;
            case InputManager_Type_For_Unreal:
                ret = new ZenraliaInputManagerForUnreal();
                break;
        }
        return ret;
    }
}
