// Stand-in for the push SDK base library's codec of stored records (com.igexin.base.codec.Codec); the SDK is
// not served. Records are stored Base64-encoded.
package com.igexin.base.codec;

import android.util.Base64;

public class Codec {
    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
