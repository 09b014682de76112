package com.ixrilia.zc.hid.android;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.zc.AndroidHidEventAdapterManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the key and motion events of the application's activity to every
 * connected IHidEventAdapter. The activity calls these from its own onKeyDown,
 * onKeyUp and onGenericMotionEvent.
 */
public abstract class HidEventAdapterManager {

    private static final HidEventAdapterManager instance = new AndroidHidEventAdapterManagerImpl();

    /**
     * Returns the one manager
     */
    public static HidEventAdapterManager getInstance() {
        return instance;
    }

    /**
     * Returns the registered adapters; callers synchronize on the list.
     */
    protected abstract List<IHidEventAdapter> getAdapters();

    /* Adapters may disconnect while an event is handed on, so a copy is walked. */
    private List<IHidEventAdapter> copyAdapters() {
        final List<IHidEventAdapter> adapters = getAdapters();
        synchronized (adapters) {
            return new ArrayList<IHidEventAdapter>(adapters);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean used = false;
        for (IHidEventAdapter adapter : copyAdapters()) {
            used |= adapter.onKeyDown(keyCode, event);
        }
        return used;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean used = false;
        for (IHidEventAdapter adapter : copyAdapters()) {
            used |= adapter.onKeyUp(keyCode, event);
        }
        return used;
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean used = false;
        for (IHidEventAdapter adapter : copyAdapters()) {
            used |= adapter.onGenericMotionEvent(event);
        }
        return used;
    }
}
