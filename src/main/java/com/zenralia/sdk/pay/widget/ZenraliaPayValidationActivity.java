/*
 * Shows a payment confirmation or a plain notice as a dialog inside a VR surface. onCreate reads
 * the intent through init and initMsg, hands the message, Unity flag and screen type to a
 * ZenraliaPayValidationRender, and attaches that renderer to the SDK surface view. In screen type
 * 1, a Bluetooth joystick manager is connected in onResume and disconnected in onPause; its
 * callbacks toggle the button selection kept by ValidationTexture and request a redraw. Confirming
 * or cancelling closes the activity. Only a payment dialog (isPay) reports the outcome to the
 * active payment callback, while a confirmed notice starts the app download instead.
 */
package com.zenralia.sdk.pay.widget;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.ZenraliaSurfaceView;
import com.cyveto.zenralia.ZenraliaVrActivity;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.unity.DCloudUnityActivity;
import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.utils.MjPaySdkUtil;
import com.zenralia.sdk.pay.widget.mudoles.ManufacturerList;

import org.json.JSONObject;

/**
 * 支付页面
 */
public class ZenraliaPayValidationActivity extends ZenraliaVrActivity implements ZenraliaInputCallback {

    /**
     * Text drawn in the dialog. initMsg fills it from the intent, and it stays empty until then.
     */
    private String msg = "";
    private boolean isUnity = false;
    /**
     * Defaults to 1, which uses the joystick and draws only on request. A value of 2 makes the
     * renderer draw continuously and select buttons by head direction.
     */
    private int screenType = 1;

    /**
     * Latch for the X axis, so that one tilt past 0.5 toggles the selection only once until the
     * stick comes back under 0.5.
     */
    private boolean inputFlag = true;
    private ZenraliaSurfaceView mView;
    private ZenraliaInputManager joystick;

    private ZenraliaPayValidationRender render;

    private String mjSdkGlassesKey;
    private boolean isPay;// 验证对话框 验证或提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When init returns false, initMsg has already called finish(), so the surface and
        // renderer are never built.
        if (!init()) {//初始化参数，不正确则直接结束
            return;
        }

        render = new ZenraliaPayValidationRender(this);
        render.setIsUnity(isUnity);
        render.setMsg(msg);
        render.setScreenType(screenType);

        mView = super.getSurfaceView();
        mView.setTimeWarp(true);
        mView.setMultiThread(false);

        mView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mView.setRenderer(render);
        mView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Gaze selection in screen type 2 reads head tracking every frame, so it needs continuous
        // frames. Other types redraw only when requestRender is called after a selection change.
        if(screenType == 2){
            mView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }else{
            mView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        mView.requestFocus();
        mView.setFocusableInTouchMode(true);
        setContentView(mView);

        // This may be "" when both lookups in getGlassesKey fail.
        String glassesKey = getGlassesKey();
        mView.setGlassesKey(glassesKey);
    }


    /**
     * Takes Glass.Key from the last Zenralia world JSON. If parsing fails or the key is empty, it
     * falls back to the first glass of the first product of the first manufacturer. If both fail,
     * it returns "".
     */
    private String getGlassesKey(){
        String glassesKey = "";
        String lastZenraliaWorld;
        try {
            lastZenraliaWorld = ZenraliaSDK.GetLastZenraliaWorld("zh");
            JSONObject objGlass = new JSONObject(lastZenraliaWorld);
            JSONObject strGlass = objGlass.getJSONObject("Glass");
            glassesKey = strGlass.getString("Key");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (glassesKey == null || "".equals(glassesKey)) {
                // Each get(0) throws when its list is empty. The catch then leaves glassesKey as
                // it was, which is empty.
                ManufacturerList manufacturerList = ManufacturerList.getInstance("zh");// 默认取第一个眼镜
                glassesKey = manufacturerList.mManufaturerList.get(0).mProductList.get(0).mGlassList.get(0).mKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return glassesKey;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // If the new intent has neither extra, initMsg finishes the activity and leaves msg
        // unchanged. The renderer exists only if onCreate got past init.
        initMsg(intent);
        if (render != null && mView != null) {
            render.setMsg(msg);
        }
        super.onNewIntent(intent);
    }


    /**
     * Resets the defaults first. A missing "screenType" extra makes parseInt throw, and that
     * exception is caught, so screenType stays 1; for example, "2" gives 2, while null or "abc"
     * keeps 1.
     */
    private boolean init() {//初始化参数
        isUnity = false;
        screenType = 1;

        Intent intent = getIntent();
        if (!initMsg(intent)) {
            return false;
        }
        // A null extra is normalised to "" so the field is never null after init succeeds.
        mjSdkGlassesKey = intent.getStringExtra("mjSdkGlassesKey");
        if (mjSdkGlassesKey == null) {
            mjSdkGlassesKey = "";
        }
        isUnity = intent.getBooleanExtra("isUnity", false);//判断是否为unity调用，默认为非
        String str_ScreenType = intent.getStringExtra("screenType");//屏幕参数
        try {
            screenType = Integer.parseInt(str_ScreenType);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * msgKey wins over sum. For example, msgKey "x" with sum "10" yields a notice with isPay
     * false. With neither extra present, the activity finishes and false is returned. A sum alone
     * builds a payment message.
     */
    private boolean initMsg(Intent intent) {
        // 支付金额
        String sum = intent.getStringExtra("sum");
        String msgKey = intent.getStringExtra("msgKey");// 提示类型的消息

        if (msgKey != null && !"".equals(msgKey)) {
            msg = MjI18N.getInstance().getI18NString(msgKey);
            isPay = false;
        } else if (sum == null || "".equals(sum)) {
            // 如果参数传错，则直接返回
            finish();
            return false;
        } else {
            isPay = true;
            msg = MjPaySdkUtil.buildPayMsg(sum);
        }
        return true;
    }

    /**
     * 控制手柄的启动和关闭
     */
    @Override
    protected void onPause() {
        // The joystick is connected in onResume only for screen type 1, so the same condition
        // guards Disconnect here.
        if(screenType == 1){
            joystick.Disconnect();
        }
        super.onPause();
        mView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mView.onResume();
        if(screenType == 1){
            // Registers the Bluetooth protocol and connects, passing this activity, which
            // implements the input callback interface.
            joystick = ZenraliaInputManager.getZenraliaInputManager();
            joystick.AddProtocal("Protocol_Bluetooth");
            joystick.Connect(this, null);
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // joystick stays null unless onResume ran in screen type 1. Events are first offered to
        // the manager and fall back to the default handling when it does not consume them.
        if (joystick != null) {
            return joystick.dispatchGenericMotionEvent(event) ? true : super.dispatchGenericMotionEvent(event);
        } else {
            return super.dispatchGenericMotionEvent(event);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (joystick != null) {
            return joystick.dispatchKeyEvent(event) ? true : super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onZenraliaKeyUp(String deviceName, int keyCode) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:// 左方向键
            case KeyEvent.KEYCODE_DPAD_RIGHT:// 右方向键
                ValidationTexture.getInstance().btnSelectionChange();
                mView.requestRender();
                flag = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_L2:
                btnSelected();
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BACK:// 手机返回键
                // For a notice this call does nothing, because callback returns early when isPay
                // is false.
                callback(false);
                finish();
                break;
        }
        return flag;
    }

    /**
     * 确认当前选中的按钮
     */
    public void btnSelected() {
        // Only selection 2 counts as confirm. Any other value, including no selection, reports
        // failure for a payment. The method is public because the renderer's gaze timer calls it.
        boolean result = ValidationTexture.getInstance().getSelectedBtn() == 2;
        if (!isPay) {
            if (result) {
                MjPaySdkUtil.downloadMjApp(this);
            }
            finish();
        } else {
            callback(result);
            finish();
        }
    }

    @Override
    public boolean onZenraliaMove(String deviceName, int moveAxis, float value) {
        // Hysteresis on the X axis. For example, -0.8 toggles once, a following 0.7 does nothing,
        // and 0.2 re-arms the latch. A value of exactly 0.5 changes neither state.
        if (moveAxis == MotionEvent.AXIS_X) {
            if (Math.abs(value) > 0.5) {
                if (inputFlag) {
                    inputFlag = false;
                    ValidationTexture.getInstance().btnSelectionChange();
                    mView.requestRender();
                }
            } else if (Math.abs(value) < 0.5) {
                inputFlag = true;
            }

        }
        return false;
    }

    @Override
    public void onZenraliaDeviceAttached(String deviceName) {

    }

    @Override
    public void onZenraliaDeviceDetached(String deviceName) {

    }

    @Override
    public boolean onZenraliaKeyDown(String deviceName, int keyCode) {
        return false;
    }

    @Override
    public boolean onZenraliaKeyLongPress(String deviceName, int keyCode) {
        return false;
    }

    @Override
    public boolean onZenraliaMove(String deviceName, int moveAxis, float x, float y, float z) {
        return false;
    }

    @Override
    public void onBluetoothAdapterStateChanged(int state) {

    }

    @Override
    public void onTouchPadPos(String deviceName, float x, float y) {

    }

    @Override
    public void onTouchPadStatusChange(String deviceName, boolean isTouch) {

    }

    @Override
    public void onBackPressed() {
        // System back reports failure to a payment caller before the activity closes.
        if (isPay) {
            callback(false);
        }
        super.onBackPressed();
    }

    /**
     * Prefers the native SDK callback when MjPaySdk is started and has one, and otherwise uses the
     * Unity host's callback. If neither applies, the outcome is not delivered.
     */
    private void callback(boolean isSuc) {
        if (!isPay) {
            return;
        }
        if (MjPaySdk.mIsStart && MjPaySdk.getInstance().getInnerCallBack() != null) {
            MjPaySdk.getInstance().getInnerCallBack().mjGetPayTokenValidationCallback(isSuc);
        } else if (DCloudUnityActivity.isStart() && DCloudUnityActivity.getInnerCallBack() != null) {
            DCloudUnityActivity.getInnerCallBack().mjGetPayTokenValidationCallback(isSuc);
        }
    }

}
