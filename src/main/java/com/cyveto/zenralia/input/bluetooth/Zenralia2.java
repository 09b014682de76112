/*
 * Decodes a HID joystick whose two axes carry packed bytes plus a check value, and forwards the
 * decoded stick and key input to the manager. A joystick move event is scaled to integers and
 * unpacked by getProcData into AdcX, AdcY and sumX. getCheckSum then verifies the result, which
 * becomes signed offsets around 128, and only axes whose value changed are passed to the
 * AxisTranslation list. Key events are remapped through mKeyMap and reported as down, long press
 * or up. The decode fields and the returned mValues array are shared state, so getProcData must
 * run before getCheckSum, and the result must be read before the next event.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.AxisTranslationOriginal;
import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;
import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

public class Zenralia2  extends ZenraliaHIDGeneral{
    public Zenralia2()
    {
       super();
        mDeviceType = DeviceType.DEVICE_TYPE_ZENRALIA2;
    }

    @Override
    public void Init(String mDeviceName,String mUniqueName,String mConnection,Object o)
    {
        // When the reported name contains one of the strN entries, the base class is initialised
        // under the fixed name "Zenralia"; otherwise the reported name is kept.
        String[] strN = {"","Broadcom Bluetooth HID"};
        Boolean bIs6DofdeviceName = false;
        for(String n:strN) {
            if (mDeviceName.contains(n)) {
                bIs6DofdeviceName = true;
                break;
            }
        }
        if(bIs6DofdeviceName)
        {
            super.Init("Zenralia",mUniqueName,mConnection,o);
        }
        else
        {
            super.Init(mDeviceName,mUniqueName,mConnection,o);
        }
    }

    @Override
    protected void _initAxes() {
        // The last translation in the list is the one that receives default entries for axes 0 and
        // 1.
        AxisTranslation model = mAxisTranslationList.get(mAxisTranslationList.size()-1);
        AxisTranslationOriginal modelWrite = null;
        if(model instanceof AxisTranslationOriginal)
        {
            modelWrite = (AxisTranslationOriginal)model;
        }
        // For axes 0 and 1, each translation that does not use the axis causes one
        // addAxisAndAxisValue(axis, 0) call on that last translation.
        for(int i =0;i<2;++i)
        {
            for(AxisTranslation axisTranslation:mAxisTranslationList)
            {
                if(true == axisTranslation.isUsedAxis(i))
                {
                    continue;
                }
                modelWrite.addAxisAndAxisValue(i,0);
            }
        }
        // ZENRALIA4 gets the original range 1/-1, while the other types get 127/-128. The latter
        // matches the offsets from onJoystickMotion, where AdcX runs 0..255 and has 128
        // subtracted.
        if(DeviceType.DEVICE_TYPE_ZENRALIA4 == mDeviceType) {
            for (AxisTranslation axisTranslation : mAxisTranslationList) {
                axisTranslation.setOriginalRangeForAxis(0, 1, -1);
            }
        }
        else
        {
            for (AxisTranslation axisTranslation : mAxisTranslationList) {
                axisTranslation.setOriginalRangeForAxis(0, 0x7f, -(0x7f+1));
            }
        }
    }

    /**
     * Last dispatched x and y offsets. An axis is forwarded only when its new value differs, so
     * repeated identical events send nothing.
     */
    protected int mxOldValue = 0;
    protected int myOldValue = 0;

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        int nS = event.getSource();
        // Only joystick-class move events are decoded. Other sources are logged and return false,
        // and joystick actions other than ACTION_MOVE also return false.
        if(0 != (nS & InputDevice.SOURCE_CLASS_JOYSTICK)){
            if(event.getAction() == MotionEvent.ACTION_MOVE){
                // ZENRALIA4 leaves the decoding to the base class.
                if(DeviceType.DEVICE_TYPE_ZENRALIA4 == mDeviceType) {
                    return super.dispatchGenericMotionEvent(event);
                }
                boolean bHandle = false;
                int[] values = onJoystickMotion(event);
                int mxTmp = values[0];
                int myTmp = values[1];

                // x is checked before y. Each call passes the axis index, both current offsets and
                // the new value of that axis. bHandle holds the result of the last call made, or
                // false when neither axis changed.
                if(mxTmp!=mxOldValue){
                    mxOldValue = mxTmp;
                    bHandle = dispatchGenericMotionEvent(0,mxOldValue,myOldValue,mxOldValue);
                }

                if(myTmp!=myOldValue){
                    myOldValue = myTmp;
                    bHandle = dispatchGenericMotionEvent(1, mxOldValue,myOldValue,myOldValue);
                }

                return bHandle;
            }
        } else {
            ZenraliaSDK.LogTrace("MotionEvent with source " + event.getSource());
        } //end source check
        return false;
    }
    @Override
    public boolean dispatchGenericMotionEvent(int nAxis,float newValue,float oldValue,float range)
    {
        // Offers the axis change to each translation in order and stops at the first one that
        // reports it handled.
        for(AxisTranslation axisTranslation:mAxisTranslationList){
            if(true == axisTranslation.dispatchGenericMotionEvent(nAxis, newValue, oldValue, range,mManager, mUniqueName)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        String name = ZenraliaInputDeviceHelper.getUniqueName(event.getDevice());
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // D-pad keys are consumed here without reaching the manager.
        if(KeyEvent.KEYCODE_DPAD_UP==keyCode||KeyEvent.KEYCODE_DPAD_DOWN==keyCode||
                KeyEvent.KEYCODE_DPAD_LEFT==keyCode||KeyEvent.KEYCODE_DPAD_RIGHT==keyCode) {
            return true;
        }
        // A mapped value of 0 counts as no mapping, so the original key code is used.
        int keycodeNew = mKeyMap.get(keyCode);
        if(0 == keycodeNew)
        {
            keycodeNew = event.getKeyCode();
        }
        switch (action){
            case KeyEvent.ACTION_DOWN:
                // The first down goes out as a key down. Repeats held longer than the configured
                // long-press time go out as long presses, and earlier repeats go out as further
                // key downs.
                if(event.getRepeatCount() == 0){
                    return mManager.onKeyDown(name,keycodeNew);
                } else {
                    if (event.getEventTime()
                            - event.getDownTime() > mInputDeviceConfig.
                            inputUsage.getLongPressTime()) {
                        return mManager.onKeyLongPress(name,keycodeNew);
                    } else {
                        return mManager.onKeyDown(name,keycodeNew);
                    }
                }
            case KeyEvent.ACTION_UP:
                return mManager.onKeyUp(name,keycodeNew);
            // Other actions are reported as handled without being forwarded.
            default:
                return true;
        }
    }
    //解摇杆数据的加密
    protected  int AdcX, AdcY, sumX;
    /**
     * Reused for every event: callers get the same array back, and the next call overwrites it.
     */
    protected final int mValues[] = new int[2];
    protected final int mCheckValues[] = new int[2];
    /**
     * mValues is reset to {0,0} first, so a failed check or an exception yields zero offsets for
     * both axes.
     */
    protected int[] onJoystickMotion(MotionEvent event) {
        mValues[0] = 0;
        mValues[1] = 0;
        try {
            // The float axis value times 4096 gives the integer whose bits getProcData unpacks.
            mCheckValues[0] = (int) (event.getAxisValue(0) * 4096);
            mCheckValues[1] = (int) (event.getAxisValue(1) * 4096);
            getProcData(mCheckValues[0],mCheckValues[1]);
            // The decoded bytes are used only when the count from getCheckSum equals the bits
            // collected in sumX.
            if (getCheckSum() == sumX) {
                mValues[0] = AdcX - 128;
                mValues[1] = AdcY - 128;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            ZenraliaSDK.LogError(e.toString());
        }
        return mValues;
    }

    /**
     * Works on AdcX and AdcY as 8-character binary strings, most significant bit first, so
     * getProcData must have run before this. Both values are at most 0xff, so padding to 8
     * characters is enough.
     */
    protected int getCheckSum() {
        String xBits = Integer.toBinaryString(AdcX);
        String yBits = Integer.toBinaryString(AdcY);
        int xl = xBits.length();
        int yl = yBits.length();

        if (xl < 8) {
            for (int i = 0; i < 8 - xl; i++) {
                xBits = "0" + xBits;
            }
        }
        if (yl < 8) {
            for (int i = 0; i < 8 - yl; i++) {
                yBits = "0" + yBits;
            }
        }
        int fIndex = 0, eIndex = 0;

        // fIndex counts zero bits at string positions 1, 3, 5 and 7 of x. eIndex counts one bits
        // at positions 0, 2, 4 and 6 of y. dIndex counts how many of the pairs x[0]/y[1],
        // x[2]/y[3], x[4]/y[5] and x[6]/y[7] differ.
        if (xBits.substring(1, 2).equals("0")) {
            fIndex += 1;
        }
        if (xBits.substring(3, 4).equals("0")) {
            fIndex += 1;
        }
        if (xBits.substring(5, 6).equals("0")) {
            fIndex += 1;
        }
        if (xBits.substring(7, 8).equals("0")) {
            fIndex += 1;
        }

        if (yBits.substring(0, 1).equals("1")) {
            eIndex += 1;
        }
        if (yBits.substring(2, 3).equals("1")) {
            eIndex += 1;
        }
        if (yBits.substring(4, 5).equals("1")) {
            eIndex += 1;
        }
        if (yBits.substring(6, 7).equals("1")) {
            eIndex += 1;
        }

        int dIndex = 0;
        if (xBits.charAt(0) != yBits.charAt(1)) {
            dIndex += 1;
        }
        if (xBits.charAt(2) != yBits.charAt(3)) {
            dIndex += 1;
        }
        if (xBits.charAt(4) != yBits.charAt(5)) {
            dIndex += 1;
        }
        if (xBits.charAt(6) != yBits.charAt(7)) {
            dIndex += 1;
        }

        // Each index is 0..4, so counter lies in 0..16. Example: AdcX = AdcY = 0x80 ("10000000")
        // gives fIndex 4, eIndex 1 and dIndex 1, so counter is 2*1+4+1 = 7.
        int counter = dIndex * 2 + fIndex + eIndex;

        if (counter > 16) {
            counter -= 16;
        }

        return counter;
    }

    /**
     * Splits the two integers into an 8-bit x, an 8-bit y and a 6-bit check. x takes ax bits 9-10
     * as bits 0-1, bits 0-3 as bits 2-5 and bits 7-8 as bits 6-7; y is built the same way from ay.
     * sumX takes ax bits 4-6 as bits 3-5 and ay bits 4-6 as bits 0-2.
     */
    protected void getProcData(int ax, int ay) {
        // An all-zero reading becomes 0x80/0x80 with check 0. getCheckSum gives 7 for that pair,
        // so the check fails and onJoystickMotion keeps {0,0}.
        if ((ax == 0) && (ay == 0)) {
            AdcX = 0x80;
            AdcY = 0x80;
            sumX = 0;
        } else {
            AdcX = (ax >> 9) & 0x3;
            AdcX |= (ax << 2) & 0x3c;
            AdcX |= (ax >> 1) & 0xc0;

            sumX = (ax >> 1) & 0x38;

            AdcY = (ay >> 9) & 0x3;
            AdcY |= ((ay << 2) & 0x3c);
            AdcY |= ((ay >> 1) & 0xc0);

            sumX |= ((ay >> 4) & 0x07);
        }
    }
}
