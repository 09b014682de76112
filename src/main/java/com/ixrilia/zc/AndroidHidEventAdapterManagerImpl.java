package com.ixrilia.zc;

import com.ixrilia.zc.hid.android.HidEventAdapterManager;
import com.ixrilia.zc.hid.android.IHidEventAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Android implementation of an IHidEventAdapterManager. This is simply a data
 * collection and registration interface, the actual workflow is done in the
 * abstract base class. Adding and removing adapters is synchronized on the
 * read-only adapter list.
 */

public class AndroidHidEventAdapterManagerImpl extends HidEventAdapterManager
{
    private final ArrayList<IHidEventAdapter> adapters_ =
            new ArrayList<IHidEventAdapter>(1);
    private final List<IHidEventAdapter> proxy_ =
            Collections.unmodifiableList(adapters_);

    @Override
    protected List<IHidEventAdapter> getAdapters() {
        return proxy_;
    }

    /**
     * Called to add a IHidEventAdapter.
     *
     * @param adapter adapter to add
     */
    void addHidEventAdapter(IHidEventAdapter adapter) {
        synchronized (proxy_) {
            adapters_.add(adapter);
        }
    }

    /**
     * Called to remove a IHidEventAdapter.
     *
     * @param adapter adapter to remove
     */
    void removeHidEventAdapter(IHidEventAdapter adapter) {
        synchronized (proxy_) {
            adapters_.remove(adapter);
        }
    }
}
