/*
 * Draws the same payment or notice dialog as a 2D bitmap. ZenraliaPaySdkCanvas.drawValidation
 * renders it into an ImageView that replaces the window content, and the bitmap is redrawn
 * whenever the highlighted button changes. Joystick key callbacks and touch events both drive the
 * btnSelected state. Touch hit tests compare coordinates against button bounds exposed as static
 * fields of ZenraliaPaySdkCanvas. Confirming reports success to a payment caller or starts the app
 * download for a notice, and cancelling or going back reports failure for payments only, then the
 * activity finishes.
 */
package com.zenralia.sdk.pay.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.unity.DCloudUnityActivity;
import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.utils.MjPaySdkUtil;

/**
 * 支付或提示的验证对话框
 */
public class ZenraliaPayValidationSingleActivity extends Activity implements ZenraliaInputCallback {

    private int btnSelected = 0;// 按钮选中状态 0-未选中，1-选中取消按钮，2-选中确认按钮
    private String msg = "";

    private ImageView imageView;
    /**
     * Captured once in init and not refreshed afterwards, although isLandscape is re-read on every
     * draw.
     */
    private int screenWidth;// 当前屏幕宽度
    private int screenHeigh;// 当前屏幕高度

    private boolean isPay;// 验证对话框 验证或提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this is false, initMsg has already called finish(), so no window setup is done.
        if (!init()) {
            return;
        }
        // The title feature must be requested before setContentView, or Android throws; that is
        // why the window is configured ahead of setContentViewByCanvas.
        setTheme(android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 不要标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏显示效果

        setContentViewByCanvas();

        // Removes the window background, so only the drawn bitmap is visible.
        getWindow().getDecorView().setBackground(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Redraws with the current selection so that a new message replaces the old one on screen.
        initMsg(intent);
        if (imageView != null) {
            imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, btnSelected, isLandscape()));
        }
        super.onNewIntent(intent);
    }

    /**
     * 用画布绘制的对话框图片作为内容视图
     */
    private void setContentViewByCanvas() {
        imageView = new ImageView(this);
        // The first draw passes 0, so no button is highlighted until the user acts.
        imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, 0, isLandscape()));
        setContentView(imageView);
    }

    /**
     * 判断当前屏幕的横竖屏状态
     */
    private boolean isLandscape(){
        int screenOrientation = getResources().getConfiguration().orientation;
        return screenOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean init() {
        Intent intent = getIntent();
        if (!initMsg(intent)) {
            return false;
        }
        getScreenSize();
        return true;
    }

    /**
     * msgKey wins over sum. With neither extra present, the activity finishes and false is
     * returned. A sum alone marks the dialog as a payment.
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
     * 获取屏幕大小
     */
    private void getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeigh = dm.heightPixels;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 手柄按键抬起
     */
    @Override
    public boolean onZenraliaKeyUp(String deviceName, int keycode) {
        // Left and right share one cycle: 0 goes to 1 and 1 goes to 2, then 2 goes back to 1. So
        // the first press highlights cancel and later presses alternate. Only these two keys
        // return true.
        boolean flag = true;
        switch (keycode) {
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BACK:// 手机返回键
                callback(false);
                finish();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:// 左方向键
                if (btnSelected == 0) {
                    btnSelected = 1;
                } else if (btnSelected == 1) {
                    btnSelected = 2;
                } else if (btnSelected == 2) {
                    btnSelected = 1;
                }
                imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, btnSelected, isLandscape()));
                return flag;
            case KeyEvent.KEYCODE_DPAD_RIGHT:// 右方向键
                if (btnSelected == 0) {
                    btnSelected = 1;
                } else if (btnSelected == 1) {
                    btnSelected = 2;
                } else if (btnSelected == 2) {
                    btnSelected = 1;
                }
                imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, btnSelected, isLandscape()));
                return flag;
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_L2:
                btnSelected();
                break;
        }
        return false;
    }

    /**
     * 按下按钮
     */
    private void btnSelected() {
        // With nothing selected, the confirm key does nothing. Otherwise 2 means confirm and 1
        // means cancel.
        if (btnSelected == 0) {
            return;
        }
        boolean result = btnSelected == 2;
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
    public void onZenraliaDeviceAttached(String deviceName) {
    }

    @Override
    public void onZenraliaDeviceDetached(String deviceName) {
    }

    @Override
    public boolean onZenraliaKeyDown(String deviceName, int keycode) {
        return false;
    }

    @Override
    public boolean onZenraliaKeyLongPress(String deviceName, int keycode) {
        return false;
    }

    @Override
    public boolean onZenraliaMove(String deviceName, int moveAxis, float value) {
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

    /**
     * upX and upY hold the last touch position in view coordinates. downBtnType records
     * btnSelected at ACTION_DOWN and is cleared to 0 on release.
     */
    float upX = 0;
    float upY = 0;
    int downBtnType = 0;// 接收按下时的按钮类型
    /**
     * 在屏幕上点击才会回调
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getX 和 getRawX 的区别：getRawX是触摸点相对于屏幕的坐标，getX 是相对于控件的坐标
        upX = event.getX();
        upY = event.getY();
        int type = event.getAction();
        // ACTION_DOWN=0 ACTION_UP=1 ACTION_MOVE=2
        boolean flag = false;
        switch (type) {
            case MotionEvent.ACTION_DOWN:
                // Bounds are strict, so a point exactly on an edge misses. A press outside both
                // buttons changes neither the highlight nor btnSelected, but downBtnType still
                // copies its value.
                if (upX > ZenraliaPaySdkCanvas.btnCancelLeft && upX < ZenraliaPaySdkCanvas.btnCancelRight && upY > ZenraliaPaySdkCanvas.btnCancelTop && upY < ZenraliaPaySdkCanvas.btnCancelBottom) {
                    // 按下取消按钮
                    btnSelected = 1;
                    flag = true;
                } else if (upX > ZenraliaPaySdkCanvas.btnConfirmLeft && upX < ZenraliaPaySdkCanvas.btnConfirmRight && upY > ZenraliaPaySdkCanvas.btnConfirmTop && upY < ZenraliaPaySdkCanvas.btnConfirmBottom) {
                    // 按下确认按钮
                    btnSelected = 2;
                    flag = true;
                }
                if (flag) {
                    imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, btnSelected, isLandscape()));
                }
                downBtnType = btnSelected;
                break;
            case MotionEvent.ACTION_UP:
                // Releasing over a button selects and confirms it, even when the press began
                // elsewhere. For example, pressing outside and releasing on confirm reports
                // success. Releasing elsewhere redraws with no highlight but leaves btnSelected as
                // it was.
                if (upX > ZenraliaPaySdkCanvas.btnCancelLeft && upX < ZenraliaPaySdkCanvas.btnCancelRight && upY > ZenraliaPaySdkCanvas.btnCancelTop && upY < ZenraliaPaySdkCanvas.btnCancelBottom) {
                    btnSelected = 1;
                } else if (upX > ZenraliaPaySdkCanvas.btnConfirmLeft && upX < ZenraliaPaySdkCanvas.btnConfirmRight && upY > ZenraliaPaySdkCanvas.btnConfirmTop && upY < ZenraliaPaySdkCanvas.btnConfirmBottom) {
                    btnSelected = 2;
                } else {
                    flag = true;
                }
                if (!flag) {
                    // 在按钮上抬起即确认选中
                    btnSelected();
                } else {
                    imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, 0, isLandscape()));
                }
                downBtnType = 0;// 抬起后重置按下按钮类型
                break;
            case MotionEvent.ACTION_MOVE:
                // The highlight shows only while the pointer stays over the same button it
                // pressed. Drifting off redraws with no highlight, without changing btnSelected.
                if (upX > ZenraliaPaySdkCanvas.btnCancelLeft && upX < ZenraliaPaySdkCanvas.btnCancelRight && upY > ZenraliaPaySdkCanvas.btnCancelTop && upY < ZenraliaPaySdkCanvas.btnCancelBottom && downBtnType == 1) {
                    flag = true;
                } else if (upX > ZenraliaPaySdkCanvas.btnConfirmLeft && upX < ZenraliaPaySdkCanvas.btnConfirmRight && upY > ZenraliaPaySdkCanvas.btnConfirmTop && upY < ZenraliaPaySdkCanvas.btnConfirmBottom && downBtnType == 2) {
                    flag = true;
                } else {
                    // 移动到范围之外则无选中效果
                }
                if (flag) {
                    imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, btnSelected, isLandscape()));
                } else {
                    imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, 0, isLandscape()));
                }
                break;
        }
        // Always returns false, so touches are also passed to the default handling.
        return false;
    }

    @Override
    public void onBackPressed() {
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
