package com.igexin.push.extension.distribution.basic.action;

/**
 * An action with a cover image, downloaded by ImageDownloadHandler.
 */
public interface ImageUrlTarget {
    void setCoverPath(String path);
}
