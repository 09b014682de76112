package com.igexin.push.extension.distribution.basic.action;

/**
 * An action that shows downloaded images; ImageDownloadHandler sets their local paths by image type.
 */
public interface ActionTarget {
    void setLocalPath(String path);

    void setBmpPath(String path);

    void setImagePath(String path);

    void setAltPath(String path);
}
