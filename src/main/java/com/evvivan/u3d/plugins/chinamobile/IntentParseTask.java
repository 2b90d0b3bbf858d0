/*
 * Decodes a message of the form first|||second|||payload: the two leading fields are parsed as
 * integers, and the payload is decoded by ByteCodec, unmarshalled into a Parcel and read back as
 * an Intent.
 */
package com.evvivan.u3d.plugins.chinamobile;

import android.content.Intent;
import android.os.Parcel;

class IntentParseTask implements Runnable {

    final IapAgent manager;
    private final String encodedMessage;

    IntentParseTask(IapAgent manager, String encodedMessage) {
        this.manager = manager;
        this.encodedMessage = encodedMessage;
    }

    @Override
    public void run() {
        // split takes a regex, so the pipes are escaped to match a literal "|||"; with fewer than
        // three fields nothing happens, and fields after the third are ignored.
        String[] tokens = encodedMessage.split("\\|\\|\\|");
        if (tokens != null && tokens.length > 2) {
            int a = Integer.parseInt(tokens[0]);
            int b = Integer.parseInt(tokens[1]);
            String s = tokens[2];
            Parcel p = null;
            try {
                byte[] bytes = ByteCodec.decode(s);
                if (bytes != null) {
                    p = Parcel.obtain();
                    if (p != null) {
                        p.unmarshall(bytes, 0, bytes.length);
                        // Rewinding after unmarshall makes readValue start at the first byte.
                        p.setDataPosition(0);
                        Intent intent = (Intent) p.readValue(Intent.class.getClassLoader());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Recycling in finally returns the obtained Parcel even when decoding or reading
                // throws.
                if (p != null) {
                    p.recycle();
                }
            }
        }
    }
}
