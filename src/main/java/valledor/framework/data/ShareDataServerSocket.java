package valledor.framework.data;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Waits on a free port, on all addresses, for the messages of shared data. Each client sends one
 * message, shuts its output and waits for this side to close; "end" stops the listening.
 */
public class ShareDataServerSocket {
    private static final String TAG = "ShareDataServerSocket";

    private ServerSocket mServerSocket = null;

    private int mPort = -1;

    private Handler mHandler = null;

    public ShareDataServerSocket(Handler handler) {
        mHandler = handler;
        try {
            mServerSocket = new ServerSocket(0);
            mPort = mServerSocket.getLocalPort();
        } catch (IOException e) {
            Log.e(TAG, "open server socket failed");
            e.printStackTrace();
        }
    }

    /** The port listened on, or -1 when no socket could be opened. */
    public int getPort() {
        return mPort;
    }

    /**
     * Hands each message but "end" to the handler as MSG_GET_MESSAGE_V2, arg1 the port, arg2 the
     * sender's user.
     */
    public void beginListen() {
        try {
            while (true) {
                Socket client = mServerSocket.accept();
                String message = readAll(client.getInputStream());
                int uid = getPeerUid(client.getPort());
                client.close();
                if ("end".equals(message)) {
                    break;
                }
                mHandler.obtainMessage(SharedDataManager.MSG_GET_MESSAGE_V2, mPort, uid, message).sendToTarget();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The user owning the sender's end of the connection (local port peerPort, remote port mPort)
     * in /proc/net/tcp6, or -1. The sender keeps it open until this side closes.
     */
    private int getPeerUid(int peerPort) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/net/tcp6"));
            try {
                String line = reader.readLine(); // the header
                while ((line = reader.readLine()) != null) {
                    // sl local_address rem_address st tx_queue:rx_queue tr:tm->when retrnsmt uid ...
                    String[] fields = line.trim().split("\\s+");
                    if (Integer.parseInt(fields[1].split(":")[1], 16) == peerPort
                            && Integer.parseInt(fields[2].split(":")[1], 16) == mPort) {
                        return Integer.parseInt(fields[7]);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
