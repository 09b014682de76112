/*
 * Decodes downloaded bytes as a bitmap and saves it as PNG at rootPath + taskId + "/" + actionId +
 * "_" + type + ".bin". It then records that path on the action through the setter chosen by type,
 * inserts a row into the "image" table and reports to the callback. The task directory is
 * validated before it is created, so a taskId that resolves outside rootPath stops with an
 * IOException before anything is written.
 */
package com.igexin.push.extension.distribution.basic.image;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.igexin.push.core.bean.BaseAction;
import com.igexin.push.extension.distribution.basic.action.ActionTarget;
import com.igexin.push.extension.distribution.basic.action.ContentTarget;
import com.igexin.push.extension.distribution.basic.action.ImageUrlTarget;
import com.igexin.push.extension.distribution.basic.data.AppContextHolder;
import com.igexin.push.extension.distribution.basic.data.DatabaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDownloadHandler extends BaseDownloadHandler {

    private BaseAction action;
    private int type;
    private String taskId;
    private DownloadCallback callback;
    private String imageUrl;

    public ImageDownloadHandler(String url, String imageUrl, String taskId, BaseAction action, int type, DownloadCallback callback) {
        super(url);
        this.action = action;
        this.taskId = taskId;
        this.type = type;
        this.callback = callback;
        this.imageUrl = imageUrl;
    }

    private void createDirectories(String taskId) {
        File rootDir = new File(AppContextHolder.rootPath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        File taskDir = new File(AppContextHolder.rootPath + taskId + "/");
        if (!taskDir.exists()) {
            taskDir.mkdirs();
        }
    }

    /**
     * Compares canonical paths so a taskId containing ".." that escapes rootPath throws before
     * createDirectories can make any directory.
     */
    private void checkTaskDirectory(String taskId) throws IOException {
        String rootCanonical = new File(AppContextHolder.rootPath).getCanonicalPath();
        String taskCanonical = new File(AppContextHolder.rootPath + taskId + "/").getCanonicalPath();
        if (!taskCanonical.startsWith(rootCanonical + File.separator)) {
            throw new IOException("invalid task id: " + taskId);
        }
    }

    /**
     * type selects both the cast of action and which path field receives the file. Types 5 and any
     * unlisted value update nothing, yet onData still reports success.
     */
    private void updateTarget(String bmpFilePath) {

        switch (type) {
            case 1:
                ((ContentTarget) action).setContentPath(bmpFilePath);
                break;
            case 2:
                ((ActionTarget) action).setLocalPath(bmpFilePath);
                break;
            case 3:
                ((ActionTarget) action).setBmpPath(bmpFilePath);
                break;


            case 4:
                ((ImageUrlTarget) action).setCoverPath(bmpFilePath);
                break;
            case 6:
                ((ActionTarget) action).setImagePath(bmpFilePath);
                break;

            case 7:
                ((ContentTarget) action).setThumbnailPath(bmpFilePath);
                break;

            case 8:
                ((ActionTarget) action).setAltPath(bmpFilePath);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    @Override
    public void onData(byte[] data) throws IOException {

        success = false;
        // action.getActionId() must parse as an integer, since the number becomes part of the file
        // name.
        int actionId = Integer.parseInt(action.getActionId());

        // The check must run before createDirectories so that an escaping taskId never causes
        // directories to be created.
        checkTaskDirectory(taskId);
        createDirectories(taskId);

        String filePath = AppContextHolder.rootPath + taskId + "/" + actionId + "_" + type + ".bin";
        FileOutputStream out = new FileOutputStream(filePath);
        Bitmap bitmap;


        // A null bitmap means the bytes could not be decoded. The file already opened is then
        // closed and left in place, and the callback gets an error.
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        if (bitmap != null) {
            // The image is always re-encoded as PNG at full quality even though the file keeps the
            // ".bin" name.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            bitmap.recycle();

            updateTarget(filePath);
            success = true;


            // The row links the source image URL to the saved file path for this task, timestamped
            // in epoch milliseconds.
            ContentValues cv = new ContentValues();
            cv.put("imageurl", imageUrl);
            cv.put("imagesrc", filePath);
            cv.put("taskid", taskId);
            cv.put("createtime", System.currentTimeMillis());

            DatabaseManager.getInstance().getDatabase().insert("image", cv);
        } else {
            out.close();
            success = false;
        }


        // The callback is optional; when present it receives exactly one of onSuccess with the
        // updated action or onError.
        if (callback != null) {
            if (success) {
                callback.onSuccess(action);
            } else {
                callback.onError(new Exception("no target existed or downloading bitmap failed!"));
            }
        }
    }

    @Override
    public final int getType() {
        return 65557;
    }
}
