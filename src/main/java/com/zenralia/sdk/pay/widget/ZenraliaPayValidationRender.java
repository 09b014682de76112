/*
 * Renders the validation dialog for the VR activity on the GL thread. Each frame, it clears the
 * two eye textures that ZenraliaSDK supplies, using one shared framebuffer. It then gets a dialog
 * texture from ValidationTexture sized to the eye and asks the SDK to composite it as an overlay.
 * In screen type 2, head rotation since the first valid reading becomes a screen point, CrashUtils
 * maps that point to a hovered button, and a Handler timer fills ZenraliaPaySdkCanvas.sweepAngle.
 * When the sweep passes 360, the timer confirms the selection through the activity. The activity
 * sets the message, Unity flag and screen type before it attaches the renderer.
 */
package com.zenralia.sdk.pay.widget;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;

import com.cyveto.zenralia.EyeTextureParameter;
import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.ZenraliaSurfaceView;
import com.zenralia.sdk.pay.widget.utils.CrashUtils;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ZenraliaPayValidationRender implements GLSurfaceView.Renderer {
    /**
     * Created in onSurfaceCreated and reused for both eyes on every frame.
     */
    private int g_frameBufferObject;// 帧缓存
    /**
     * Holds the previous frame's dialog texture id, which is passed to clearFormerData before a
     * new one is requested. It is 0 before the first frame.
     */
    private int g_dialogTexture;// 对话框纹理
    private String msg = "";

    private boolean isUnity = false;
    private int screenType = 1;
    /**
     * Built with the no-argument constructor during the activity's onCreate, so messages run on
     * the main thread rather than the GL thread. Message 0 adds 12 degrees every 100 ms. The first
     * tick arrives 300 ms after hovering starts, 30 ticks reach exactly 360, and the 31st gives
     * 372, which is clamped before confirming at about 3300 ms. Message 1 resets the sweep.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ZenraliaPaySdkCanvas.sweepAngle += 12f;//每100ms推进一次进度
                    if(ZenraliaPaySdkCanvas.sweepAngle > 360){
                        ZenraliaPaySdkCanvas.sweepAngle = 360f;
                        // Only the VR activity confirms here. With any other context, the sweep
                        // simply stops at 360.
                        if(mContext instanceof ZenraliaPayValidationActivity){
                            ((ZenraliaPayValidationActivity)mContext).btnSelected();
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(0, 100);
                    }
                    break;
                case 1:
                    ZenraliaPaySdkCanvas.sweepAngle = 0f;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stays true until a reference quaternion with no near-zero x, y or z part has been read. That
     * reading then stays fixed as the origin.
     */
    private boolean once = true;
    private float[] originQuat = new float[]{0f,0f,0f,0f};
    private float[] currentQuat = new float[]{0f,0f,0f,0f};

    private Activity mContext;

    private boolean hasSend;

    public ZenraliaPayValidationRender(Activity context){
        super();
        // Resets the shared ValidationTexture singleton before this dialog starts using it.
        ValidationTexture.getInstance().clear();
        this.mContext = context;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        renderToTexture();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        ZenraliaSDK.LogTrace("EnterZenraliaWorld");
        ZenraliaSurfaceView.OnSurfaceChanged(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Runs for every new GL context, so the framebuffer handle is recreated whenever the
        // surface is recreated.
        g_frameBufferObject = generateFrameBufferObject();
        ZenraliaSDK.LogTrace("EnterZenraliaWorld");
    }

    // 生成帧缓存
    private static int generateFrameBufferObject() {
        IntBuffer intBuffer = IntBuffer.allocate(1);
        GLES20.glGenFramebuffers(1, intBuffer);
        return intBuffer.get(0);
    }

    public void renderToTexture() {
        if(screenType == 2){
            ZenraliaPaySdkCanvas.trackerXY = getTrackerXY();
        }else{
            // 非交互模式无需获取陀螺仪
            ZenraliaPaySdkCanvas.trackerXY = null;
        }
        // Step 1
        // Render left eye and right eye to render target
        int[] textures = new int[2];
        int height = 0;
        int width = 0;
        // Eyes are requested as 1 and 2. After the loop, width and height hold the second eye's
        // size, which sizes the dialog texture and the gaze hit test. An eye texture is cleared
        // only when it exists. Detaching it and rebinding framebuffer 0 keeps later drawing out of
        // it.
        for (int eye = 0; eye < 2; ++eye) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, g_frameBufferObject);

            EyeTextureParameter eyePara = ZenraliaSDK.GetEyeTextureParameter(eye + 1);
            textures[eye] = eyePara.m_EyeTexID;
            height = eyePara.m_Height;
            width = eyePara.m_Width;

            if (textures[eye] != 0 && GLES20.glIsTexture(textures[eye])) {
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, eyePara.m_EyeTexID, 0);

                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); // Pure black
                GLES20.glViewport(0, 0, eyePara.m_Width, eyePara.m_Height);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, 0, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        // Step 2
        ValidationTexture.getInstance().clearFormerData(g_dialogTexture);
        // 绘制元素在目标位置上

        if(screenType == 2){
            // 位置获取
            int newest = CrashUtils.crashButton(width, height);
            crashTimer(newest);
            ValidationTexture.getInstance().setBtnSelection(newest);
        }

        g_dialogTexture = ValidationTexture.getInstance().getDialogTexture(width, height, msg, isUnity);

        ZenraliaSDK.SetOverlayPosition(0, 0, 1, 1);
        ZenraliaSDK.DrawTextureWithOverlay(textures[0], textures[1], g_dialogTexture, 0);

    }

    /**
     * hasSend allows one timer chain per hover, and a chain starts only from a zero sweep. Moving
     * straight from one button to the other does not restart it, so the button hovered when the
     * sweep completes is the one confirmed.
     */
    private void crashTimer(int newest) {
        //启动handler计时
        if(newest != 0 && ZenraliaPaySdkCanvas.sweepAngle == 0 && !hasSend){
            hasSend = true;
            handler.sendEmptyMessageDelayed(0,300);
        }else if(newest == 0){
            hasSend = false;
            handler.removeMessages(0);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 获取陀螺仪情况
     * @return 偏移位移
     */
    private float[] getTrackerXY() {
        // While any of elements 1 to 3 of the origin is near zero (below 0.001), this returns the
        // centre (0.5, 0.5) and re-reads the origin on the next frame. The tuple holds each
        // quaternion with element 0 moved after the other three, plus two output slots that
        // getDirectionalInScreen fills.
        if (once) {
            ZenraliaSDK.getLastHeadQuarternion(originQuat);
        }
        if (Math.abs(originQuat[1]) <0.001 || Math.abs(originQuat[2]) < 0.001 || Math.abs(originQuat[3]) < 0.001) {
            return new float[]{0.5f,0.5f};
        }else{
            ZenraliaSDK.getLastHeadQuarternion(currentQuat);
            if (once) {
                once = false;
            }
        }
        float[] tuple = new float[]{originQuat[1], originQuat[2], originQuat[3], originQuat[0], currentQuat[1], currentQuat[2], currentQuat[3], currentQuat[0],
                0.f, 0.f};
        ZenraliaSDK.getDirectionalInScreen(tuple);
        return new float[]{tuple[8], tuple[9]};
    }

    /**
     * Null becomes "", so the dialog texture is never asked to draw null from here.
     */
    public void setMsg(String msg) {
        this.msg = msg;
        if (this.msg == null) {
            this.msg = "";
        }
    }

    public void setIsUnity(boolean isUnity) {
        this.isUnity = isUnity;
    }

    public void setScreenType(int screenType){
        this.screenType = screenType;
    }
}
