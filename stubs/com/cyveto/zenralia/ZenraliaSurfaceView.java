// Stand-in for the VR runtime's render view: a plain OpenGL ES 2 GLSurfaceView; the runtime's
// time warp, multi-thread rendering and lens (glasses) setup are not rebuilt and only logged.
package com.cyveto.zenralia;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class ZenraliaSurfaceView extends GLSurfaceView {
    public ZenraliaSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    public void setTimeWarp(boolean enable) {
        ZenraliaSDK.LogTrace("ZenraliaSurfaceView::setTimeWarp " + enable);
    }

    public void setMultiThread(boolean enable) {
        ZenraliaSDK.LogTrace("ZenraliaSurfaceView::setMultiThread " + enable);
    }

    public void setGlassesKey(String key) {
        ZenraliaSDK.LogTrace("ZenraliaSurfaceView::setGlassesKey " + key);
    }

    public static void OnSurfaceChanged(int width, int height) {
        ZenraliaSDK.LogTrace("ZenraliaSurfaceView::OnSurfaceChanged " + width + "x" + height);
    }
}
