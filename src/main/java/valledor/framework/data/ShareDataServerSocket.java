package valledor.framework.data;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Waits on a free port, on all addresses, for the messages of shared data. Each client sends one
 * message and closes; "end" stops the listening.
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

    /** Hands each message but "end" to the handler as MSG_GET_MESSAGE_V2, arg1 the port. */
    public void beginListen() {
        try {
            while (true) {
                Socket client = mServerSocket.accept();
                String message = readAll(client.getInputStream());
                client.close();
                if ("end".equals(message)) {
                    break;
                }
                mHandler.obtainMessage(SharedDataManager.MSG_GET_MESSAGE_V2, mPort, 0, message).sendToTarget();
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
