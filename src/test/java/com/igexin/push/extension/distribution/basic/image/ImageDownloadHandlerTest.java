/*
 * Runs ImageDownloadHandler against a local HTTP server where one URL serves a real two-by-two PNG
 * and the other serves plain text. The valid image must be saved under the task's folder, handed
 * to the target action, recorded in the image table and reported through onSuccess. The text must
 * fail through onError and leave its target unset. The last part checks how BaseDownloadHandler
 * sets its success flag from a reply body.
 */
package com.igexin.push.extension.distribution.basic.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.igexin.push.core.bean.BaseAction;
import com.igexin.push.extension.distribution.basic.action.ImageUrlTarget;
import com.igexin.push.extension.distribution.basic.data.AppContextHolder;
import com.igexin.push.extension.distribution.basic.data.DatabaseManager;
import com.igexin.push.extension.distribution.basic.data.ExtensionContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloadHandlerTest {
    /**
     * A target action that keeps the cover path it is given.
     */
    static class Cover extends BaseAction implements ImageUrlTarget {
        String path;

        @Override
        public void setCoverPath(String path) {
            this.path = path;
        }
    }

    /**
     * Records the outcome of a download so the test can inspect it after run returns.
     */
    static class Callback implements DownloadCallback {
        BaseAction done;
        Exception error;

        @Override
        public void onSuccess(BaseAction action) {
            done = action;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }
    }

    @Test
    public void savesAndRecordsImageAndRejectsOtherBytes() throws Exception {
        // Makes Robolectric's BitmapFactory refuse bytes that are not a real image, so the text
        // reply fails to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Application app = RuntimeEnvironment.getApplication();
        ExtensionContext.context = app;
        AppContextHolder.rootPath = app.getFilesDir() + "/img/";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /a.png returns the PNG, and every other path gets the four bytes of text.
            byte[] body = exchange.getRequestURI().getPath().equals("/a.png") ? png.toByteArray() : "text".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Cover cover = new Cover();
        cover.setActionId("5");
        Callback saved = new Callback();
        Cover other = new Cover();
        other.setActionId("6");
        Callback failed = new Callback();
        try {
            // run is called on the test thread, so both downloads finish before the server stops.
            // The finally stops the server even if a download throws.
            new ImageDownloadHandler(base + "/a.png", "http://img/a.png", "t1", cover, 4, saved).run();
            new ImageDownloadHandler(base + "/b", "http://img/b", "t2", other, 4, failed).run();
        } finally {
            server.stop(0);
        }

        // The expected file is rootPath, then the task id, then actionId_4.bin, so task t1, action
        // 5 and value 4 give t1/5_4.bin.
        String path = AppContextHolder.rootPath + "t1/5_4.bin";
        assertEquals(path, cover.path);
        assertTrue(new File(path).length() > 0);
        assertSame(cover, saved.done);
        assertNull(saved.error);
        Cursor row = DatabaseManager.getInstance().getDatabase().query("image", new String[]{"taskid"}, new String[]{"t1"}, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(path, row.getString(row.getColumnIndex("imagesrc")));
        // The stored image URL is the second constructor argument, not the address the bytes were
        // fetched from.
        assertEquals("http://img/a.png", row.getString(row.getColumnIndex("imageurl")));
        row.close();
        assertEquals("no target existed or downloading bitmap failed!", failed.error.getMessage());
        assertNull(other.path);

        BaseDownloadHandler answer = new BaseDownloadHandler("u") {
        };
        // Each onData call sets success anew. It becomes true for HTTP/ok, and false both for
        // HTTP/no and for a bare ok without the HTTP/ prefix.
        answer.onData("HTTP/ok".getBytes());
        assertTrue(answer.success);
        answer.onData("HTTP/no".getBytes());
        assertFalse(answer.success);
        answer.onData("ok".getBytes());
        assertFalse(answer.success);
    }
}
