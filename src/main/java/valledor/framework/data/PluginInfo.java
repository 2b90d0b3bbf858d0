package valledor.framework.data;

/**
 * A plug-in's package name and the digest of its signing certificate.
 */
public class PluginInfo {
    private String mPackageName;
    private String mDigest;

    public PluginInfo(String packageName, String digest) {
        mPackageName = packageName;
        mDigest = digest;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getDigest() {
        return mDigest;
    }
}
