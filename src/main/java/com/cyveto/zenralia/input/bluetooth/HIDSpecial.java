/*
 * Marks the device as DEVICE_TYPE_HID_SPECIAL. When the reported name contains one of the strN
 * entries, the general HID handling is initialised under the fixed name "VR-BOX" instead of the
 * reported name.
 */
package com.cyveto.zenralia.input.bluetooth;

import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

public class HIDSpecial extends ZenraliaHIDGeneral {
    public HIDSpecial()
    {
       super();
        mDeviceType = DeviceType.DEVICE_TYPE_HID_SPECIAL;
    }

    @Override
    public void Init(String mDeviceName,String mUniqueName,String mConnection,Object o)
    {
        String[] strN = {"","Broadcom Bluetooth HID"};
        Boolean bIs6DofdeviceName = false;
        // The loop stops at the first match. A name containing none of the entries is passed on
        // unchanged.
        for(String n:strN) {
            if (mDeviceName.contains(n)) {
                bIs6DofdeviceName = true;
                break;
            }
        }
        if(bIs6DofdeviceName)
        {
            super.Init("VR-BOX",mUniqueName,mConnection,o);
        }
        else
        {
            super.Init(mDeviceName,mUniqueName,mConnection,o);
        }
    }
}
