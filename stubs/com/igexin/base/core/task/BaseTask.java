// Stand-in for the push SDK base library's network task (com.igexin.base.core.task.BaseTask); the SDK is not
// served.
package com.igexin.base.core.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A task that fetches its url and hands the body to onData, or what went wrong to onError.
 */
public abstract class BaseTask implements Runnable {

    public abstract String getUrl();

    public abstract void onData(byte[] data) throws IOException;

    public void onError(Exception e) {
    }

    public int getType() {
        return 0;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            onData(out.toByteArray());
        } catch (Exception e) {
            onError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
