package valledor.framework.data;

import java.io.IOException;
import java.net.Socket;

/**
 * Sends one message of shared data to a ShareDataServerSocket.
 */
public class ShareDataClientSocket {
    private Socket mSocket = null;

    public ShareDataClientSocket(String addr, int port) {
        try {
            mSocket = new Socket(addr, port);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendMsg(String msg) {
        if (mSocket == null) {
            return;
        }
        try {
            mSocket.getOutputStream().write(msg.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeSocket() {
        if (mSocket == null) {
            return;
        }
        try {
            // the server reads who sent the message off the open connection, then closes it
            mSocket.shutdownOutput();
            mSocket.getInputStream().read();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
