package com.ixrilia.zc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * AndroidApplicationStorage class
 * 
 * Provides storage for the application, backed by shared preferences
 */
public final class AndroidApplicationStorage implements IStorage {

    private static final String TAG = "AndroidApplicationStorage";

    private static final String IXRILIA_PREFERENCE_FILE = "com.ixrilia.zc.lzp";

    private static final String AUTO_CONNECT_ENABLED_PROPERTY = "zc-ac-enabled";

    private static final String LAST_IXRILIA_PREFIX = "zp.lc.";

    private static final char ESCAPE_CHAR = '\\';

    private static final char SEPARATOR_CHAR = '|';

    private static final Hashtable<Context, AndroidApplicationStorage> storages = 
            new Hashtable<Context, AndroidApplicationStorage>();

    private final SharedPreferences preferences;

    /**
     * Gets an instance of the storage object for the application, creating
     * it on first use for the given context
     * 
     * @param context
     *            context
     * @return a storage object
     */
    public static IStorage getStorage(Context context) {

        if (false == storages.containsKey(context)) {
            AndroidApplicationStorage storage = new AndroidApplicationStorage(
                    context);
            storages.put(context, storage);
        }

        return storages.get(context);
    }

    private AndroidApplicationStorage(Context context) {
        this.preferences = context.getSharedPreferences(
                IXRILIA_PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public IStreamConnector getLastStreamConnector(int ixriliaIdx) {
        String val = preferences.getString(LAST_IXRILIA_PREFIX + ixriliaIdx,
                null);
        if (val == null) {
            return null;
        }

        // go over the string we've receieved and look for the separator
        for (int i = val.indexOf(SEPARATOR_CHAR); -1 != i; i = val.indexOf(
                SEPARATOR_CHAR, i + 1)) {

            // the current separator was found and it isn't escaped (an even
            // run of escape characters before it), parse and return
            int escapes = 0;
            while (escapes < i && val.charAt(i - 1 - escapes) == ESCAPE_CHAR) escapes++;
            if ((0 == escapes % 2)
                    && (i < val.length())) {

                // extract friendly name and uri
                String friendlyName = decode(val.substring(0, i));
                String uri = decode(val.substring(i + 1));

                return DeviceFactory.getStreamConnector(friendlyName, uri);
            }
        }
        return null;
    }

    @Override
    public Vector<IStreamConnector> getQuickStreamConnectorList() {
        // Quick stream connectors are not supported; always empty.
        return new Vector<IStreamConnector>();
    }

    @Override
    public boolean isAutoConnectEnabled() {
        return preferences.getBoolean(AUTO_CONNECT_ENABLED_PROPERTY, true);
    }

    @Override
    public void setAutoConnectEnabled(boolean enabled) {
        preferences.edit().putBoolean(AUTO_CONNECT_ENABLED_PROPERTY, enabled)
                .commit();
    }

    @Override
    public void setLastStreamConnector(int ixriliaIdx,
            IStreamConnector connector) {
        String key = LAST_IXRILIA_PREFIX + ixriliaIdx;

        if (null == connector) {
            preferences.edit().remove(key).commit();
        } else {
            try {
                StringBuffer value = new StringBuffer();
                value.append(encode(connector.getName())).append(SEPARATOR_CHAR)
                        .append(encode(connector.getUri()));
                preferences.edit().putString(key, value.toString()).commit();
            } catch (IOException e) {
                Log.e(TAG,
                        "Error occurred while retrieving URI from connector", e);
            }
        }
    }

    /**
     * Decodes the string so any (\) escape character is removed and the
     * character following it is kept. In other words, decode can be
     * considered the reverse operation of encode
     */
    private static String decode(String val) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < val.length(); i++) {
            char charAt = val.charAt(i);
            if (ESCAPE_CHAR == charAt) {
                charAt = val.charAt(++i);
            }
            buf.append(charAt);
        }
        return buf.toString();
    }

    /**
     * Encodes the string so any occurrence of (\) and (|) is preceded by a (\)
     * escape character
     */
    private static String encode(String val) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < val.length(); i++) {
            char charAt = val.charAt(i);
            if (ESCAPE_CHAR == charAt || SEPARATOR_CHAR == charAt) {
                buf.append(ESCAPE_CHAR);
            }
            buf.append(charAt);
        }
        return buf.toString();
    }
}
