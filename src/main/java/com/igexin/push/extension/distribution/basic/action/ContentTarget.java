package com.igexin.push.extension.distribution.basic.action;

/**
 * An action with a content image and its thumbnail, downloaded by ImageDownloadHandler.
 */
public interface ContentTarget {
    void setContentPath(String path);

    void setThumbnailPath(String path);
}
