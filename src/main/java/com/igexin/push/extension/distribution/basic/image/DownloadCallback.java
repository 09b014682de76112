package com.igexin.push.extension.distribution.basic.image;

import com.igexin.push.core.bean.BaseAction;

/**
 * Told how an image download for an action ended.
 */
public interface DownloadCallback {
    void onSuccess(BaseAction action);

    void onError(Exception e);
}
