package com.cyveto.zenralia.input;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.base.ZenraliaInputCallback;

/**
 * Менеджер callback-интерфейсов для входных данных ZENRALIA, чтобы подключить вход ZENRALIA отдельно.
 */
public class ZenraliaInputManager {

    public Context mContext; //android context, which request connect input

    /**
     * These values match InputManagerFactory's constants and are passed to it.
     */
    public static final int InputManager_Type_Normal = 1;
    public static final int InputManager_Type_For_Unreal = 2;
    public static final int InputManager_Type_For_BLE = 3;

    /**
     * Connection through Bluetooth
     */
    static public final String Protocol_Bluetooth = "Protocol_Bluetooth";
    /**
     * Connection through BLE
     */
    static public final String Protocol_Bluetooth_BLE = "Protocol_Bluetooth_BLE";

    /**
     * Режим сканирования: HID и SPP
     */
    static public final int SCAN_PROTOCOL_HID_SPP = 1;
    /**
     * Режим сканирования: HID
     */
    static public final int SCAN_PROTOCOL_HID = 2;
    /**
     * Режим сканирования: SPP
     */
    static public final int SCAN_PROTOCOL_SPP = 3;

    /**
     * значение для отмены отправки событий клавиш громкости;
     */
    public static final int ZENRALIA_NOT_SEND_VOLUME_KEY_EVENT = 0x0;

    /**
     * Отправлять ли события клавиш громкости
     */
    private volatile int _zenralia_send_volume_key_event = ZENRALIA_SEND_VOLUME_KEY_EVENT;

    /**
     * Возвращает единственный экземпляр менеджера
     *
     * @return ZenraliaInputManager
     */
    public static ZenraliaInputManager getZenraliaInputManager(int inputManagerType) {
        // The type only counts on the first call; later calls return the existing instance
        // whatever type is passed.
        if (mManager == null) {
            mManager = new ZenraliaInputManager();
            mInputManagerSlave = InputManagerFactory.getInputManager(inputManagerType);
        }
        return mManager;
    }

    /**
     * Same as the typed overload with the normal type.
     */
    public static ZenraliaInputManager getZenraliaInputManager() {
        if (mManager == null) {
            mManager = new ZenraliaInputManager();
            mInputManagerSlave = InputManagerFactory.getInputManager(InputManagerFactory.InputManager_Type_Normal);
        }
        return mManager;
    }

    public static ZenraliaInputManagerBaseClass getCurrentZenraliaInputManagerSlave() {
        return mInputManagerSlave;
    }

    /**
     * Does nothing until a manager has been created.
     */
    public static void ReloadConfig(String configFilePath) {
        if (mInputManagerSlave != null)
            mInputManagerSlave.ReloadConfig(configFilePath);
    }

    /**
     * Only the instance is cleared; the slave stays until the next getter call replaces it.
     */
    public static void cleanManager() {
        mManager = null;
    }

    private static ZenraliaInputManager mManager = null; // INSTANCE
    static ZenraliaInputManagerBaseClass mInputManagerSlave = null;

    /**
     * Добавить протокол для входа по ZENRALIA
     *
     * @param protocol - поддерживаемые протоколы: ZenraliaInputManager.Protocol_Bluetooth/ZenraliaInputManager.Protocol_Bluetooth_BLE.
     */
    public void AddProtocal(String protocol) {
        // These instance methods delegate to the slave and throw NullPointerException if the
        // factory returned null (a type other than 1, 2 or 3).
        mInputManagerSlave.AddProtocal(protocol);
    }

    /**
     * Удалить протокол ZENRALIA
     *
     * @param protocol - поддерживаемый протокол: ZenraliaInputManager.Protocol_Bluetooth/ZenraliaInputManager.Protocol_Bluetooth_BLE.
     */
    public void RevmoveProtocal(String protocol) {
        mInputManagerSlave.RemoveProtocal(protocol);
    }

    /**
     * Установить callback
     *
     * @return true/false
     */
    public synchronized boolean setCallback(Activity activity) {
        return mInputManagerSlave.setCallback(activity);
    }

    /**
     * Получить callback
     *
     * @return ZenraliaInputCallback
     */
    public ZenraliaInputCallback getCallback() {
        return mInputManagerSlave.getCallback();
    }

    /////////// Zenralia input connect and disconnect
    /**
     * Подключить устройства ввода для текущей activity.
     *
     * @param initActivityObject - текущий android activity
     */
    public void Connect(Activity initActivityObject, String ConfigFile) {
        // The context is kept even if the slave's connect returns early.
        mContext = initActivityObject;
        mInputManagerSlave.Connect(initActivityObject, ConfigFile);
    }

    /**
     * Установить, отправлять ли события клавиш громкости
     *
     * @param zenralia_volume_control - ZENRALIA_SEND_VOLUME_KEY_EVENT или ZENRALIA_NOT_SEND_VOLUME_KEY_EVENT
     */
    public void SetSendVolumeKeyEventStatus(int zenralia_volume_control) {
        // Any value is stored; only 1 lets volume keys reach the slave.
        _zenralia_send_volume_key_event = zenralia_volume_control;
    }

    /**
     * Отключить устройства ввода.
     */
    public void Disconnect() {
        mInputManagerSlave.Disconnect();
    }

////////// Input event connect

    public boolean dispatchKeyEvent(KeyEvent mKeyevent) {
        // With the flag 0, a VOLUME_UP event returns false here and never reaches the slave; other
        // keys pass.
        if (_zenralia_send_volume_key_event != ZENRALIA_SEND_VOLUME_KEY_EVENT
                && (mKeyevent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || mKeyevent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return false;
        }
        return mInputManagerSlave.dispatchKeyEvent(mKeyevent);
    }

    public boolean dispatchGenericMotionEvent(MotionEvent mMotionevent) {
        return mInputManagerSlave.dispatchGenericMotionEvent(mMotionevent);
    }

    public boolean onKeyLongPress(String deviceId, int keyCode) {
        return mInputManagerSlave.onKeyLongPress(deviceId, keyCode);
    }

    /**
     * ZENRALIA_SEND_VOLUME_KEY_EVENT
     */
    public static final int ZENRALIA_SEND_VOLUME_KEY_EVENT = 1;
}
