// Stand-in for the VR runtime's activity: an Activity that makes the runtime's render view
// (ZenraliaSurfaceView) in onCreate and hands it out; the subclass sets it as content.
package com.cyveto.zenralia;

import android.app.Activity;
import android.os.Bundle;

public class ZenraliaVrActivity extends Activity {
    private ZenraliaSurfaceView mSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurfaceView = new ZenraliaSurfaceView(this);
    }

    public ZenraliaSurfaceView getSurfaceView() {
        return mSurfaceView;
    }
}
