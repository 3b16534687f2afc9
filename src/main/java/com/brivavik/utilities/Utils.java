/*
 * Copies one stream into another in 1024-byte chunks, and holds string keys for fragments, grid
 * state and categories, plus a chat server address.
 */
package com.brivavik.utilities;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * Reads until read returns -1 and writes only the bytes actually read; neither stream is
     * closed here. An exception stops the copy and is not rethrown to the caller.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    public static final String PRODUCT_FRAGMENT = "product_fragment";
    public static final String PRODUCT_GRID_FRAGMENT = "grid_fragment";
    public static final String FRIEND_FRAGMENT = "friend_fragment";
    public static final String TIMELINE = "timeline";
    public static final String HOME = "home";

    /**
     * The host and the port are both strings, so a caller must parse the port before using it as a
     * number.
     */
    public static final String CHAT_SERVER_URL = "203.0.113.10";
    public static final String CHAT_SERVER_IP_PORT = "2342";
    public static final String CATEGORY_NAME = "categoryName";

    public static final String CURRENT_GRID_KEY = "CURRENT_GRID_FRAGMENT";

}
