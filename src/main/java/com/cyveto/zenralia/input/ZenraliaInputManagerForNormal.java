/*
 * Routes protocol names to the matching Bluetooth device factories and runs the connect sequence
 * under the shared objSyncIsConnect lock: parse metadata, load config, configure each registered
 * factory, then set the callback and connect. Factories must be added through AddProtocal before
 * Connect, since Connect configures only those already in mFactoryList. ReloadConfig shares the
 * same lock and state, and acts only while connected.
 */
package com.cyveto.zenralia.input;

import android.app.Activity;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryBLE;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryNew;
import com.cyveto.zenralia.input.overnet.ZenraliaInputDeviceFactoryOverNet;

public class ZenraliaInputManagerForNormal extends ZenraliaInputManagerBaseClass {

    /**
     * Zenralia Input connect
     *
     * @param inputActivity
     * @return isConnect
     */
    @Override
    protected boolean
    Connect(final Activity inputActivity) {
        boolean isConnect = false;
        // The no-argument Connect runs only when setCallback succeeds; otherwise this returns
        // false and nothing is connected.
        if (setCallback(inputActivity)) {
            Connect();
            isConnect = true;
        }
        return isConnect;
    }

    @Override
    public void AddProtocal(String strProtocal) {
        if (ZenraliaInputManager.Protocol_Bluetooth.equals(strProtocal)) {
            AddDeviceFactory(ZenraliaBluetoothFactoryNew.getZenraliaBluetoothFactory());
        } else if (ZenraliaInputManager.Protocol_Bluetooth_BLE.equals(strProtocal)) {
            AddDeviceFactory(ZenraliaBluetoothFactoryBLE.getZenraliaBluetoothFactory());
            ZenraliaSDK.LogTrace("ZenraliaInputManagerForNormal add protocal:" + strProtocal);
        }

        // Only the first AddProtocal call decides this flag. Once true it stays true, so every
        // later call adds the over-net factory again.
        if (IsFirstRun) {
            IsFirstRun = false;
            // Outside Daydream the SDK controller is always used. Inside Daydream it is used only
            // on the machine and only for that package.
            if (!ZenraliaSDK.IsUseForDayDream()) {
                IsUseSDKMotionController = true;
            } else if (ZenraliaSDK.IsInMachine() && "com.cyveto.mj".equals(ZenraliaSDK.getAppPackageName(mActivity))) {
                IsUseSDKMotionController = true;
            }
        }

        if (IsUseSDKMotionController) {
            AddDeviceFactory(ZenraliaInputDeviceFactoryOverNet.getZenraliaBluetoothFactory());
        }
    }

    @Override
    public void RemoveProtocal(String strProtocal) {
        if (ZenraliaInputManager.Protocol_Bluetooth.equals(strProtocal)) {
            RemoveDeviceFactory(ZenraliaBluetoothFactoryNew.getZenraliaBluetoothFactory());
        } else if (ZenraliaInputManager.Protocol_Bluetooth_BLE.equals(strProtocal)) {
            RemoveDeviceFactory(ZenraliaBluetoothFactoryBLE.getZenraliaBluetoothFactory());
            ZenraliaSDK.LogTrace("ZenraliaInputManagerForNormal remove protocal:" + strProtocal);
        }
    }

    @Override
    public void Connect(Activity initActivityObject, String ConfigFile) {
        synchronized (objSyncIsConnect) {
            ZenraliaSDK.LogTrace("ZenraliaInputManagerForNormal::Connect" + ">>>>>>>>>>>");
            // A second Connect without Disconnect returns here. The lock also keeps it from
            // interleaving with ReloadConfig.
            if (true == mbIsConnect) {
                ZenraliaSDK.LogTrace("ZenraliaInputManagerForNormal::Connect" + " call connect again without calling disconnect<<<<<<<<<");
                return;
            }
            // The flag is set before the isEnableInputManager check. A disabled manager therefore
            // still counts as connected and blocks repeat calls.
            mbIsConnect = true;
            mInitActivity = initActivityObject;
            ParseMetaData(initActivityObject);

            if (!isEnableInputManager)
                return;

            super.loadConfigFile(ConfigFile, ZenraliaInputManager.InputManager_Type_Normal);

            for (ZenraliaInputDeviceFactory tempFactory : mFactoryList) {
                tempFactory.ConfigFactory();
            }

            // This calls the one-argument overload above, not this method.
            Connect(initActivityObject);

            ZenraliaSDK.LogTrace("ZenraliaInputManagerForNormal::Connect" + " activity: " + initActivityObject.getComponentName());
            ZenraliaSDK.LogTrace("ZenraliaInputManagerForNormal::Connect" + "<<<<<<<<<<");
        }
    }

    @Override
    protected boolean ReloadConfig(String iniPath) {
        synchronized (objSyncIsConnect) {
            // When not connected, nothing is loaded, yet true is still returned. The user file, if
            // set and non-empty, is loaded after iniPath.
            if (mbIsConnect) {
                ZenraliaInputConfig zenraliaInputConfig = ZenraliaInputConfig.getZenraliaInputConfig();
                zenraliaInputConfig.LoadMap(iniPath, ZenraliaInputManager.InputManager_Type_Normal);
                if(mUserConfigFile!= null && !mUserConfigFile.isEmpty())
                    zenraliaInputConfig.LoadMap(mUserConfigFile, ZenraliaInputManager.InputManager_Type_Normal);
            }
            return true;
        }
    }
}
