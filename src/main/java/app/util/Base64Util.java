package app.util;

import android.util.Base64;

public class Base64Util {

    /**
     * Base64 on one line, as an Authorization header value needs it.
     */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
