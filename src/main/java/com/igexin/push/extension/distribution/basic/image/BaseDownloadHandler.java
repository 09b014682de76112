/*
 * Holds the URL and downloaded bytes for a download task together with its status flags.
 * Subclasses override onData and onError to handle the payload.
 */
package com.igexin.push.extension.distribution.basic.image;

import com.igexin.base.core.task.BaseTask;

import java.io.IOException;

public abstract class BaseDownloadHandler extends BaseTask {

    String url;
    byte[] content;
    protected boolean ready;
    protected boolean cached;
    protected boolean failed;
    public boolean success;

    public BaseDownloadHandler(String url) {

        this.url = url;
    }

    public void onError(Exception e) {
        // 发生错误回调
    }

    /**
     * success is cleared first, so a null entity or one shorter than 7 bytes leaves the download
     * marked as failed.
     */
    public void onData(byte[] entity) throws IOException {

        success = false;

        if (entity == null)
            return;

        if (entity.length < 7) {
            return;
        }
        // 第5、6字节为"ok"时表示成功
        if (entity[5] == 111 && entity[6] == 107) {
            success = true;
        }
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getContent() {
        return content;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isCached() {
        return cached;
    }
}
