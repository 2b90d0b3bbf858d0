package valledor.framework.util;

import android.util.Log;

/**
 * Writes the framework's verbose log under one tag.
 */
public class MyLogger {
    private final String mTag;

    private MyLogger(String tag) {
        mTag = tag;
    }

    public static MyLogger getLogger(String tag) {
        return new MyLogger(tag);
    }

    public void v(String msg) {
        Log.v(mTag, msg);
    }
}
