package com.ixrilia.zc;

import android.util.Log;

import com.ixrilia.zc.event.ButtonEvent;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controller class
 * <P>
 * One controller of the application. It connects a stream connector and hands
 * the controller's events to the application's listeners. An EventAdapter
 * decodes the events itself; a plain stream connector is read here, each frame
 * holding the button report: a little-endian bit mask, bit i for button i.
 */
public class Controller {

    private static final String TAG = "Controller";

    private static final String LIBRARY_VERSION = "1.0.0";

    /** A controller type that takes four buttons (0 to 3) and one joystick (0) */
    public static final int TYPE_BASIC = 0;

    /** A controller type that takes every button and joystick */
    public static final int TYPE_FULL = 1;

    private final int type;

    private volatile IStreamConnector connector;

    private volatile Configuration configuration = new Configuration();

    private final List<IStatusListener> statusListeners = new CopyOnWriteArrayList<IStatusListener>();
    private final List<IButtonListener> buttonListeners = new CopyOnWriteArrayList<IButtonListener>();
    private final List<IJoystickListener> joystickListeners = new CopyOnWriteArrayList<IJoystickListener>();

    /**
     * @param type TYPE_BASIC or TYPE_FULL
     */
    public Controller(int type) {
        this.type = type;
    }

    /**
     * Returns the library version as "major.minor.revision"
     */
    public static String getLibraryVersion() {
        return LIBRARY_VERSION;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns true while a connector is connected; the controller then takes
     * the events of its device
     */
    public boolean isEnabled() {
        return connector != null;
    }

    public void addStatusListener(IStatusListener listener) {
        statusListeners.add(listener);
    }

    public void addButtonListener(IButtonListener listener) {
        buttonListeners.add(listener);
    }

    public void addJoystickListener(IJoystickListener listener) {
        joystickListeners.add(listener);
    }

    /**
     * Connects the controller through the connector.
     *
     * @throws IOException if already connected or the connection fails
     */
    public void connect(final IStreamConnector connector) throws IOException {
        synchronized (this) {
            if (this.connector != null) {
                throw new IOException("already connected");
            }
            this.connector = connector;
        }
        try {
            if (connector instanceof EventAdapter) {
                ((EventAdapter) connector).setController(this);
                connector.connect();
            } else {
                connector.connect();
                Configuration config = new Configuration();
                setConfiguration(config);
                fire_connectionEvent(config);
                new Thread(new Runnable() {
                    public void run() {
                        readReports(connector);
                    }
                }, TAG).start();
            }
            if (!connector.isConnected()) {
                throw new IOException("connection failed");
            }
        } catch (IOException e) {
            clear(connector);
            throw e;
        } catch (RuntimeException e) {
            clear(connector);
            throw e;
        }
    }

    /**
     * Disconnects the controller; the listeners are told.
     */
    public void disconnect() throws IOException {
        IStreamConnector c = connector;
        if (c == null) {
            return;
        }
        try {
            c.disconnect();
        } finally {
            release(c);
        }
    }

    private synchronized boolean clear(IStreamConnector c) {
        if (c == null || connector != c) {
            return false;
        }
        connector = null;
        return true;
    }

    private boolean release(IStreamConnector c) {
        if (!clear(c)) {
            return false;
        }
        for (IStatusListener l : statusListeners) {
            l.disconnected();
        }
        return !statusListeners.isEmpty();
    }

    /*
     * Reads the frames of a plain stream connector until it ends and turns the
     * changes of the button bit mask into presses and releases.
     */
    private void readReports(IStreamConnector c) {
        int state = 0;
        byte[] buffer = null;
        try {
            while (c == connector) {
                buffer = c.read(buffer);
                if (buffer == null) {
                    break;
                }
                int mask = 0;
                int length = Math.min(buffer[0] & 0xff, 4);
                for (int i = 0; i < length; i++) {
                    mask |= (buffer[i + 1] & 0xff) << (8 * i);
                }
                for (int i = 0; i < 32; i++) {
                    int bit = 1 << i;
                    if ((mask & bit) != 0 && (state & bit) == 0) {
                        fire_buttonPressed(i);
                    } else if ((mask & bit) == 0 && (state & bit) != 0) {
                        fire_buttonReleased(i);
                    }
                }
                state = mask;
            }
        } catch (IOException e) {
            Log.i(TAG, "read failed", e);
        } catch (RuntimeException e) {
            Log.i(TAG, "read failed", e);
        }
        if (c == connector) {
            try {
                c.disconnect();
            } catch (IOException e) {
                Log.i(TAG, "disconnect failed", e);
            }
            release(c);
        }
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public boolean fire_connectionEvent(Configuration configuration) {
        for (IStatusListener l : statusListeners) {
            l.connected(configuration);
        }
        return !statusListeners.isEmpty();
    }

    /**
     * Tells the listeners that the connector has gone; only the first call for
     * a connection tells them.
     */
    public boolean fire_disconnectionEvent() {
        return release(connector);
    }

    public boolean fire_buttonPressed(int buttonId) {
        ButtonEvent event = new ButtonEvent(buttonId, configuration.getButtonGameAction(buttonId));
        for (IButtonListener l : buttonListeners) {
            l.buttonPressed(event);
        }
        return !buttonListeners.isEmpty();
    }

    public boolean fire_buttonReleased(int buttonId) {
        ButtonEvent event = new ButtonEvent(buttonId, configuration.getButtonGameAction(buttonId));
        for (IButtonListener l : buttonListeners) {
            l.buttonReleased(event);
        }
        return !buttonListeners.isEmpty();
    }

    public boolean fire_joystickMoved(int joystickId, int x, int y, int minX, int maxX, int minY, int maxY) {
        for (IJoystickListener l : joystickListeners) {
            l.joystickMoved(joystickId, x, y, minX, maxX, minY, maxY);
        }
        return !joystickListeners.isEmpty();
    }
}
