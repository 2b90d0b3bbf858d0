/*
 * Reads the auth server's URL from the calling app's own manifest meta-data and sends the package
 * name to it through HttpTask. The reply becomes a list for OnGotUpdateListListener, and every
 * outcome is tagged TYPE_AUTH_APK. A failed meta-data lookup reports the error at once on the
 * caller's thread; HTTP errors and replies come back through HttpTask's callbacks.
 */
package valledor.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import valledor.framework.data.PluginInfo;
import valledor.framework.logreport.monitor.task.HttpTask;

/**
 * Asks the framework's auth server about plug-ins. The server's address is the application
 * meta-data AUTH_SERVER; it answers a package name with "packageName digest".
 */
public class UpdateManager {
    public static final String TYPE_AUTH_APK = "auth_apk";

    public static final String AUTH_SERVER = "valledor.framework.AUTH_SERVER";

    private Context mContext = null;

    public UpdateManager(Context context) {
        mContext = context;
    }

    public interface OnGotUpdateListListener {
        public void onGotUpdateList(String type, ArrayList<PluginInfo> updateList);

        public void onGotUpdateListError(String type);
    }

    /** Answers the listener, on the task's thread, with the signing digest the package must have. */
    public void startQueryApkAuthTask(String pkgName, final OnGotUpdateListListener listener) {
        String url;
        try {
            // The meta-data comes from this app's package, never from pkgName, so one URL serves
            // every package asked about.
            url = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(AUTH_SERVER);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onGotUpdateListError(TYPE_AUTH_APK);
            return;
        }
        new HttpTask(url, pkgName, new HttpTask.HttpTaskListener() {
            @Override
            public void onError(String e) {
                listener.onGotUpdateListError(TYPE_AUTH_APK);
            }

            @Override
            public void onResponse(String response) {
                ArrayList<PluginInfo> list = new ArrayList<PluginInfo>();
                // A null reply, or one that does not split on spaces into exactly two fields (e.g.
                // "pkg" or "pkg digest extra"), gives an empty list rather than an error, so
                // listeners must treat an empty list as no digest.
                String[] fields = response == null ? new String[0] : response.split(" ");
                if (fields.length == 2) {
                    list.add(new PluginInfo(fields[0], fields[1]));
                }
                listener.onGotUpdateList(TYPE_AUTH_APK, list);
            }
        }).execute();
    }
}
