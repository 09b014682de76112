package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.util.Log;

import com.ixrilia.internal.AndroidLibUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AndroidStreamConnector class
 * <P>
 * This class wraps a Bluetooth SPP URI and provides an IStreamConnector
 * connection via a Bluetooth SPP socket.
 */

class AndroidStreamConnector implements IStreamConnector {

    /**
     * A device whose name equals this exactly is given the standard Serial Port Profile UUID
     * instead of the custom one.
     */
    static final String DEVICE_NAME_JS1_D = "Ixrilia JS1 D";
    static final String DEVICE_PREFIX = "Ixrilia";

    private static final String TAG = "AndroidStreamConnector";

    private static final String BTSPP_URI_PREFIX = "btspp:";

    /**
     * These three fields are static, so all instances share them; updateConfiguration rewrites
     * them on every connect.
     */
    private static int mConnectMode = 0;
    private static boolean mIsAPILevelMoreThan10 = false;
    private static boolean mUuidIsNULL = false;

    private static final int RETRY_CONNECTION_LOOP_SLEEP_MULTIPLE_MS = 1000;
    /**
     * With a single attempt, the retry sleep in connect is never reached; with more, attempt n
     * would sleep n seconds first.
     */
    private static final int MAX_CONNECTION_ATTEMPTS = 1;

    private String uri;
    private String name;

    private volatile BluetoothSocket socket;
    private DataInputStream dis_;
    private OutputStream os;

    private static final int MAX_DERAY_TIME_DISCON_TO_CON = 5000; /* msec */
    /**
     * Maps a device address to the elapsedRealtime of its last disconnect. It is static, so
     * separate connectors for the same device still see each other's disconnects.
     */
    static private final ConcurrentHashMap<String, Long> disconnectedTimeTable_ = new ConcurrentHashMap<String, Long>(1);

    private BluetoothAdapter adapter;
    private BluetoothDevice mDevice = null;

    /**
     * Returns null for other schemes so a caller can try another connector type. Unlike
     * isBtSppUrl, this prefix check is case-sensitive.
     */
    public static IStreamConnector createInstance(String address, String friendlyName) {
        if (!address.startsWith(BTSPP_URI_PREFIX)) {
            return null;
        }

        return new AndroidStreamConnector(friendlyName, address);
    }

    /**
     * AndroidStreamConnector constructor
     *
     * @param name friendly name of the Bluetooth device
     * @param uri a unique identifier for the device
     */
    AndroidStreamConnector(String name, String uri) {
        this.name = name;
        this.uri = uri;
        this.adapter = AndroidDeviceFactory.getBluetoothAdapter();
    }

    private BluetoothDevice initBluetoothDevice() throws IOException {
        /* initialize */
        BluetoothDevice device = null;

        if (null != this.uri) {
            String deviceAddress = null;

            if (isBtSppUrl(uri)) {
                // idx is 6, the length of "btspp:", and the extra 2 skips the "//".
                int idx = BTSPP_URI_PREFIX.length();
                deviceAddress = uri.substring(idx + 2, idx + 2 + 12);
            }

            final StringBuffer buf = new StringBuffer();
            int nn;
            for (nn = 0; nn < 6; ++nn) {
                int p;
                p = nn * 2;
                buf.append(deviceAddress.substring(p, p + 2));
                if (nn < 6 - 1)
                    buf.append(":");
            }

            // Fails with IOException while Bluetooth is turned off, before the device lookup.
            if (false == adapter.isEnabled()) {
                throw new IOException();
            }

            device = adapter.getRemoteDevice(buf.toString().toUpperCase());
        }
        if (null == device) {
            throw new IOException();
        }

        return device;
    }

    /**
     * Returns the URI for this Bluetooth device
     */
    public String getUri() {
        return this.uri;
    }

    /**
     * Compares the prefix ignoring case, so "BTSPP:" also matches.
     */
    private boolean isBtSppUrl(String url) {
        if ((null == url) || (url.length() < BTSPP_URI_PREFIX.length())) {
            return false;
        }
        if (url.substring(0, BTSPP_URI_PREFIX.length()).equalsIgnoreCase(BTSPP_URI_PREFIX)) {
            return true;
        }
        return false;
    }

    @Override
    public void connect() throws SecurityException, IOException {
        // set the initial state for variables
        if (null != this.socket) { // connect() is called after connect.
            throw new IOException("illegal state");
        }

        if (null == getUri()) {
            throw new IOException("illegal argument");
        }

        // The resolved device is cached, so later connects skip the lookup.
        if (null == mDevice) {
            mDevice = initBluetoothDevice();
            if (null == mDevice) {
                throw new IOException();
            }
        }

        // Drops every entry 5000 ms or older so the table only holds recent disconnects.
        Iterator<Map.Entry<String, Long>> iter = disconnectedTimeTable_.entrySet().iterator();
        long now = SystemClock.elapsedRealtime();
        while (iter.hasNext()) {
            Long time = iter.next().getValue();
            long delta = now - time;
            if (delta >= MAX_DERAY_TIME_DISCON_TO_CON) {
                iter.remove();
            }
        }

        // If this device disconnected 1200 ms ago, the thread sleeps 3800 ms. The entry is then
        // removed so the wait isn't repeated.
        final Long lastDisconnectedTime = disconnectedTimeTable_.get(mDevice.getAddress());
        if (null != lastDisconnectedTime) {
            long afterDisconnect = SystemClock.elapsedRealtime();
            final long delta = afterDisconnect - lastDisconnectedTime;
            if (delta < MAX_DERAY_TIME_DISCON_TO_CON) {
                try {
                    Log.i(TAG, "connect() wait for " + (MAX_DERAY_TIME_DISCON_TO_CON - delta) +
                            " sec to make sure bluetooth is stabled");
                    Thread.sleep(MAX_DERAY_TIME_DISCON_TO_CON - delta);
                } catch (InterruptedException e) {
                    // This sits outside the try below, so an interrupt reaches the caller as a
                    // RuntimeException, not an IOException.
                    throw new RuntimeException("interrupt:" + e.getMessage());
                }
            }
            disconnectedTimeTable_.remove(mDevice.getAddress());
        }

        try {
            updateConfiguration();

            // The JS1 D device gets a UUID only on the API-10 path; otherwise it stays null. All
            // other devices get the custom UUID unless the connect mode asks for null.
            ParcelUuid uuid = null;
            if (0 == mDevice.getName().compareTo(DEVICE_NAME_JS1_D)) {
                if (mUuidIsNULL) {
                    uuid = null;
                } else if (mIsAPILevelMoreThan10) {
                    uuid = new ParcelUuid(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                }
            } else {
                if (mUuidIsNULL) {
                    uuid = null;
                } else {
                    uuid = new ParcelUuid(UUID.fromString("8E1F0CF7-508F-4875-B62C-FBB67FD34812"));
                }
            }
            Log.i(TAG, "**** Connecting... ******");
            IOException connectException = null;
            for (int ii = 0; (null == this.socket) && (ii < MAX_CONNECTION_ATTEMPTS); ++ii) {
                if (0 < ii) {
                    try {
                        Thread.sleep(ii * RETRY_CONNECTION_LOOP_SLEEP_MULTIPLE_MS);
                    } catch (InterruptedException e) {
                        // This exception should never happen.
                    }
                }

                try {
                    try {
                        // Mode 5 uses the public secure call; the API-10 path calls the insecure
                        // variant by reflection; the rest build the socket through a hidden
                        // constructor.
                        if (5 == mConnectMode) { /* ScoketMode 5 */
                            this.socket = mDevice.createRfcommSocketToServiceRecord(uuid.getUuid());
                        } else if (mIsAPILevelMoreThan10) {
                            this.socket = (BluetoothSocket) mDevice.getClass().getMethod(
                                    "createInsecureRfcommSocketToServiceRecord",
                                    UUID.class).invoke(mDevice, uuid.getUuid());
                        } else {
                            int deviceId = (4 == mConnectMode) ? -1 : 1; // -1 in connect mode 4, else 1
                            Constructor<BluetoothSocket> constructor = BluetoothSocket.class.getDeclaredConstructor(int.class, int.class, boolean.class, boolean.class, BluetoothDevice.class, int.class, ParcelUuid.class);
                            constructor.setAccessible(true);
                            this.socket = constructor.newInstance(1, -1, false, true, mDevice, deviceId, uuid);
                        }
                    } catch (InvocationTargetException e) {
                        final Throwable t = e.getCause();
                        if ((null == t) || !(t instanceof IOException)) {
                            throw new RuntimeException("sock: " + e.getMessage());
                        }
                        throw new IOException("sock: " + t.getMessage());
                    } catch (Exception e) {
                        throw new RuntimeException("sock: " + e.getMessage());
                    }

                    // Discovery is cancelled first because an ongoing scan slows down or disturbs
                    // the connect.
                    if (adapter.isDiscovering()) {
                        adapter.cancelDiscovery();
                    }

                    // The streams are taken only after connect succeeds, so a failed attempt
                    // leaves them null.
                    socket.connect();
                    this.os = socket.getOutputStream();
                    this.dis_ = new DataInputStream(socket.getInputStream());

                    Log.i(TAG, "**** Connected. ******");
                } catch (IOException e) {
                    // cleanupFinally sets the socket back to null, which keeps the loop condition
                    // true for another attempt.
                    connectException = e;
                    cleanupFinally();
                }
            }

            if (null == this.socket) {
                Log.i(TAG, "**** Connect failed. ******");

                // The last attempt's message is passed on if it has one; otherwise a generic
                // message is used.
                if (null != connectException) {
                    final String msg = connectException.getMessage();
                    if ((null != msg) && (msg.length() > 0)) {
                        throw new IOException(msg);
                    }
                }

                throw new IOException("connect failed");
            }
        } catch (IllegalArgumentException e) {
            cleanupFinally();
            throw new IOException("failed:" + e.getMessage());
        } catch (SecurityException e) {
            cleanupFinally();
            throw e;
        } catch (RuntimeException e) {
            cleanupFinally();
            throw new IOException("failed:" + e.getMessage());
        }

    }//connect

    /**
     * Does nothing when not connected. If cleanup throws, the time isn't recorded, so the next
     * connect won't wait.
     */
    public void disconnect() throws IOException {
        if (null == this.socket) {
            return;
        }

        cleanup();

        disconnectedTimeTable_.put(mDevice.getAddress(), SystemClock.elapsedRealtime());
    }

    /**
     * Reports only whether a socket is held; the link itself is not checked.
     */
    public boolean isConnected() {
        return null != this.socket;
    }

    /**
     * Returns the name of the bluetooth device
     */
    public String getName() {
        return this.name;
    }

    public boolean supportsAsyncReading() {
        return false;
    }

    /**
     * Async reading is not supported, so this always throws.
     */
    public void setAsyncReadListener(IAsyncReadListener callback) throws IOException {
        throw new IOException();
    }

    public byte[] read(byte[] buf) throws IOException {
        return this.streamRead(buf);
    }

    public void write(final byte[] buf) throws IOException {
        this.streamWrite(buf);
    }

    /**
     * Reads one frame: an unsigned length byte, 0 to 255, then that many payload bytes. The result
     * holds the length at index 0 and the payload after it. For a length byte of 0xC8 (200), buf
     * is reused if it has at least 201 bytes; otherwise a new 201-byte array is made. At end of
     * stream it returns null.
     */
    private byte[] streamRead(byte[] buf) throws java.io.IOException {
        byte[] nbytes = new byte[1];
        int bytes = (dis_.read(nbytes) < 0) ? -1 : 0xff & nbytes[0];

        if (bytes < 0) {     //reached the end of the stream
            return null;
        }

        byte[] data = null;
        if (null != buf) {
            if (buf.length < bytes + 1) {
                data = new byte[bytes + 1];
            } else {
                data = buf;
            }
        } else {
            data = new byte[bytes + 1];
        }

        // If the socket was closed in the meantime, the payload is not read, but the length byte
        // is still stored.
        if (null != socket) {
            dis_.readFully(data, 1, bytes);
        }

        data[0] = (byte) bytes;

        return data;
    }

    /**
     * Closes the connection. This function is used to provide the code that is
     * shared by the public function disconnect and by connect's cleanupFinally
     * fubction.
     *
     * @throws IOException
     */
    private void cleanup() throws IOException {
        // Closes the input stream, the output stream and the socket in that order, and sets each
        // to null even if closing fails, so isConnected is false afterwards. Only the last close
        // failure is rethrown.
        IOException exception = null;

        if (null != dis_) {
            try {
                dis_.close();
            } catch (IOException e) {
                exception = e;
                e.printStackTrace();
            }
            dis_ = null;
        }

        if (null != os) {
            try {
                os.close();
            } catch (IOException e) {
                exception = e;
                e.printStackTrace();
            }
            os = null;
        }

        if (null != socket) {
            try {
                socket.close();
            } catch (IOException e) {
                exception = e;
                e.printStackTrace();
            }
            socket = null;
        }

        if (null != exception) {
            throw exception;
        }
    }

    /**
     * Closes the connection and eats up any potential exceptions. This function
     * is used by connect
     */
    private void cleanupFinally() {
        try {
            cleanup();
        } catch (IOException e) {
            Log.i(TAG, "cleanup failed", e);
        }

    }

    /**
     * Writes the bytes as they are, with no framing; unlike read, no length prefix is added.
     */
    private void streamWrite(final byte[] buf) throws java.io.IOException {
        os.write(buf);
    }

    /**
     * Connect modes 1 and 5 use socket mode 0, and modes 2, 3 and 4 use socket mode 1. Only mode 3
     * asks for a null UUID. Any other value keeps socket mode 0 with a UUID.
     */
    static final void updateConfiguration() {
        int socketMode = 0;
        mUuidIsNULL = false;

        mConnectMode = AndroidLibUtil.getIntSharedPreference(AndroidLibUtil.KEY_CONNECT_MODE);
        Log.i(TAG, "CONNECT-METHOD: " + mConnectMode);
        switch (mConnectMode) {
            case 1:
                socketMode = 0;
                mUuidIsNULL = false;
                break;

            case 2:
                socketMode = 1;
                mUuidIsNULL = false;
                break;

            case 3:
                socketMode = 1;
                mUuidIsNULL = true;
                break;

            case 4:
                socketMode = 1;
                mUuidIsNULL = false;
                break;

            case 5:
                socketMode = 0;
                mUuidIsNULL = false;
                break;

            default:
                break;
        }

        // A null UUID is only allowed with socket mode 1.
        if (mUuidIsNULL && (0 == socketMode)) {
            Log.e(TAG, "Failed configuration.");
            throw new RuntimeException("illegal mode");
        }

        // The reflective insecure path is chosen only for socket mode 0 on GINGERBREAD_MR1 (API
        // 10) or later.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) && (0 == socketMode)) {
            mIsAPILevelMoreThan10 = true;
        } else {
            mIsAPILevelMoreThan10 = false;
        }
    }
}
