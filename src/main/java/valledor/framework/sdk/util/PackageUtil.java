/*
 * Decides whether an installed package's first signing certificate hashes, under SHA-1 in
 * lower-case hex, to exactly the expected string. An unknown package, a missing or empty signature
 * array, or an unavailable algorithm gives false instead of an exception.
 */
package valledor.framework.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Package helpers. A package's digest is the SHA-1 of its first signing certificate, in lower
 * case hex.
 */
public class PackageUtil {
    @SuppressWarnings("deprecation")
    public static boolean isSignatureMatched(Context context, String pkg, String digest) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return false;
            }
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : sha1) {
                // %02x pads each byte, negative ones included, to two digits, so 0x0a gives "0a"
                // and the hex is always 40 characters; an upper-case digest, a digest with colons
                // or a null digest never matches.
                sb.append(String.format("%02x", b));
            }
            return sb.toString().equals(digest);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }
}
