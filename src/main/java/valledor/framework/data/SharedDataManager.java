/*
 * Stores named string values as files in the app's private files directory and, when a value is
 * missing there, fetches it from another app over a loopback TCP socket. getSharedData first reads
 * the local file. On a miss it starts one listening server or reuses the one already waiting,
 * schedules a time-out on mTimerHandler, and broadcasts the port, data name and its own pid. A
 * responder calls sendSharedData, which prefixes its pid as 16 hex digits. mHandler checks that
 * sender through the uid, port, registered-service and signature checks before passing the body to
 * the listener, and mIsWaitingV2 with mWaitingPortV2, shared by both handlers, keeps a single
 * server running at a time.
 */
package valledor.framework.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import valledor.framework.UpdateManager;
import valledor.framework.sdk.util.PackageUtil;
import valledor.framework.util.Constants;
import valledor.framework.util.MyLogger;

public class SharedDataManager {
    
    /**
     * Loopback address: both the replies from sendSharedData and the "end" message go to a server
     * on this device.
     */
    private static final String ADDR = "127.0.0.1";
    
    /**
     * Result codes passed to IOnGotPeerValidationListener.peerValidation; only PEER_VALIDE lets a
     * reply reach the data listener.
     */
    public static final int PEER_INVALIDE = 2000;
    
    public static final int PEER_VALIDE = 2001;

    private static final String TAG = "SharedDataManager";

    /**
     * Default wait in milliseconds used by the two-argument getSharedData: 10000 ms is 10 seconds.
     */
    private static int TIME_OUT = 10000;

    /**
     * KEY_DATA_PORT and KEY_SHARED_DATA hold the same string, so an extra stored under one is read
     * back under the other.
     */
    public static String KEY_DATA_PORT = "valledor.framework.data.KEY_SHARED_DATA";

    public static String KEY_DATA_NAME = "valledor.framework.data.KEY_DATA_NAME";

    public static String KEY_SHARED_DATA = "valledor.framework.data.KEY_SHARED_DATA";
    
    /**
     * Extra key carrying the requester's own pid in the broadcast sent by getSharedData.
     */
    public static String KEY_PID = "valledor.framework.KEY_PID";

    static MyLogger logger = MyLogger.getLogger(TAG);
    
    /**
     * Used for the files directory, ActivityManager, PackageManager and broadcasts; getSharedData
     * does nothing at all when it is null.
     */
    Context mContext = null;

    public SharedDataManager(Context context) {
        mContext = context;
    }

    /**
     * Called once per check with PEER_VALIDE or PEER_INVALIDE, either synchronously inside
     * checkPeerValidation or later from the UpdateManager callback.
     */
    public interface IOnGotPeerValidationListener {
        public void peerValidation(int result);
    }

    /**
     * onGotSharedData receives "suc" and the value's bytes, and its return value is ignored here;
     * onGotSharedDataTimeOut runs only when the scheduled time-out fires before any valid reply.
     */
    public interface IOnGotShareDataListener {
        public int onGotSharedData(String result, byte[] data);
        
        public int onGotSharedDataTimeOut();
    }

    public static final int MSG_GET_MESSAGE_V2 = 20001;

    public static final int MSG_TIME_OUT_V2 = 20000;

    /**
     * Listener of the latest getSharedData call; a later call replaces it, so a reply to an
     * earlier request that shares the same server is delivered to the newest listener.
     */
    IOnGotShareDataListener mListenerV2 = null;

    private boolean mIsWaiting = false;

    /**
     * True from the moment a server starts until its MSG_TIME_OUT_V2 message is handled; while it
     * is true, getSharedData reuses mWaitingPortV2 instead of opening another server.
     */
    boolean mIsWaitingV2 = false;

    /**
     * Port of the server that is currently waiting; it is read only while mIsWaitingV2 is true.
     */
    private int mWaitingPortV2 = -1;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the manager; that thread needs a Looper.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.v("handle message: " + msg.what); 
            switch (msg.what) {

                case MSG_GET_MESSAGE_V2:
                    // The text is the 16-character zero-padded hex pid header built by
                    // sendSharedData followed by the body, and arg1 is the server's port.
                    final String message = (String)msg.obj;
                    int port = msg.arg1; 
                    
                    String strHeader = getMsgHeader(message);
                    logger.v("getHeader: " + strHeader);
                    // The header is null when the message is shorter than 16 characters; without a
                    // header or a positive port the message is dropped.
                    if (!TextUtils.isEmpty(strHeader) && port > 0) {
                        // Integer.decode reads hex only with a 0x prefix, e.g. "00000000000004d2"
                        // becomes "0x00000000000004d2" and decodes to 1234.
                        if (!strHeader.startsWith("0x")) {
                            strHeader = "0x" + strHeader;
                        }
                        // check seeker is valid or  not
                        int pid;
                        try {
                            // A non-hex header, or one too large for an int such as sixteen f
                            // digits, throws and the message is dropped.
                            pid = Integer.decode(strHeader);
                        } catch (NumberFormatException e) {
                            logger.v("got message without a pid header: " + message);
                            break;
                        }
                        logger.v("pid: " + pid + ", port: " + port);
                        // the claimed process must run as the user whose connection sent the message (arg2)
                        if (pid > 0 && getUidWithPid(mContext, pid) == msg.arg2) {
                            // The check may finish later on another callback, so message and port
                            // are captured as finals for the inner listener.
                            SharedDataManager.this.checkPeerValidation(pid, port, mContext, new IOnGotPeerValidationListener() {
                                @Override
                                public void peerValidation(int result) {                     
                                    logger.v("check shared data seeker, result: " + result);
                                    if (result == PEER_VALIDE) {
                                        // The body is everything after the 16 header characters;
                                        // getBytes encodes it with the platform default charset.
                                        String strMessage = getMsgBody(message);
                                        if (mListenerV2 != null) {
                                            // got shared data, notify the listener
                                            mListenerV2.onGotSharedData("suc", strMessage.getBytes());
                                        }
                                        // the wait is over: end the server now, without a time-out
                                        mTimerHandler.removeMessages(MSG_TIME_OUT_V2);
                                        // Removing the pending time-out first keeps the server
                                        // from being ended twice; arg2 set to 1 tells
                                        // mTimerHandler not to report a time-out.
                                        mTimerHandler.obtainMessage(MSG_TIME_OUT_V2, port, 1).sendToTarget();
                                        
                                    } else {
                                        logger.v("got message from invalid apk: " + message);
                                    }
                                }
                            });
                        }
                    }     
                    break;
                default:                 
            }
            
        }  
    };
    
    private Handler mTimerHandler = new Handler() {
        public void handleMessage (Message msg) {
            super.handleMessage(msg); 
            logger.v("mTimerHandler.handle message: " + msg.what);
            switch (msg.what) {
            
                case MSG_TIME_OUT_V2:
                    // Time out, or the data arrived (arg2 1): end the server
                    final int port = msg.arg1;
                    // The client connect and send run on a new thread so this blocking socket work
                    // stays off the handler's thread.
                    new Thread(new Runnable() {
                    
                        @Override
                        public void run() {
                            ShareDataClientSocket client = new ShareDataClientSocket(ADDR, port);
                            client.sendMsg("end");
                            client.closeSocket();                        
                        }
                    }).start();
                    
                    // Clearing the flag lets the next getSharedData start a fresh server.
                    mIsWaitingV2 = false;                
                    // A scheduled time-out leaves arg2 at its default of 0 and reports the
                    // time-out; the early end sent after a valid reply carries 1 and stays silent.
                    if (mListenerV2 != null && msg.arg2 == 0) {
                        mListenerV2.onGotSharedDataTimeOut();
                    }
                                
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * For "0000000000000abchello" the body is "hello"; a 16-character message gives "", and a
     * shorter or empty one gives null.
     */
    final String getMsgBody(String message) {
        String body = null;
        if (!TextUtils.isEmpty(message) && message.length() >= 16) {
            body = message.substring(16);
        }
        return body;
    }
    
    /**
     * Same split as getMsgBody: the first 16 characters, or null when the message is shorter or
     * empty.
     */
    final String getMsgHeader(String message) {
        String header = null;
        if (!TextUtils.isEmpty(message) && message.length() >= 16) {
            header = message.substring(0, 16);
        }
        
        return header;
    }
    
    /**
     * Reads /proc/<pid>/net/tcp6 in 10240-byte chunks and skips the header line. From each later
     * row it takes the second column, the local "address:port" in hex. It returns true when a row
     * with an all-zero address has a port equal to the given one: for
     * "00000000000000000000000000000000:1F90" the port is 0x1F90, which is 8080. A missing file or
     * a read error gives false.
     */
    private boolean checkPidWithPort(int pid, int port) {
        logger.v("checkSharedDataSeeker...start, pid: " + pid + ", port: " + port);
        File dir = new File("/proc/" + pid + "/net/tcp6");
        logger.v("path: " + dir.getAbsolutePath() + ", file exist? " + dir.exists() + ", file length: " + dir.length());
        if (!dir.exists()) {
            logger.v("check file does not exist");
            return false;
        }
        byte[] buffer = new byte[10240];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(dir);
            int readBytes = fis.read(buffer, 0, buffer.length);
            StringBuilder sb = new StringBuilder();
            while (readBytes > 0) {
                String strFile = new String(buffer, 0, readBytes);     
                sb.append(strFile);
                readBytes = fis.read(buffer, 0, buffer.length);
            }
            String strTcp = sb.toString();
            StringTokenizer stringTokenizer = new StringTokenizer(strTcp, "\n");
            String firstLine = stringTokenizer.nextToken();
            if (!TextUtils.isEmpty(firstLine)) {
                while (stringTokenizer.hasMoreElements()) {
                    String localAddr = null;
                    String line = stringTokenizer.nextToken();
                    StringTokenizer lineTokenizer = new StringTokenizer(line, " ");
                    int index = 0;
                    // The first column is the slot number, so after this loop localAddr holds the
                    // second column.
                    while (index < 2 && lineTokenizer.hasMoreElements()) {
                        index ++;
                        localAddr = lineTokenizer.nextToken();
                    }
                    if (index >= 2) {
                        StringTokenizer addrPortTokenizer = new StringTokenizer(localAddr, ":");
                        if (addrPortTokenizer.hasMoreElements()) {
                            String address = addrPortTokenizer.nextToken(); 
                            // Only an address without any non-zero hex digit is accepted
                            boolean isZeroAddress = true;
                            for (int i = 0; i < address.length(); i++) {
                                char c = address.charAt(i);
                                // Any hex digit other than '0' marks the address as non-zero; '0',
                                // ':' and other characters keep it zero.
                                if ((c > '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) {
                                    isZeroAddress = false;
                                    break;
                                }
                            }                    
                            if (isZeroAddress) {     
                                // Try to get port
                                if (addrPortTokenizer.hasMoreElements()) {
                                    String strPort = addrPortTokenizer.nextToken();
                                    logger.v("ip: " + address + ", port: " + strPort);
                                    if (!strPort.startsWith("0x")) {
                                        strPort = "0x" + strPort;
                                    }
                                    // The port column is hex, so it is decoded with a 0x prefix
                                    // just as the pid header is.
                                    int intPort = Integer.decode(strPort);
                                    logger.v("intPort: " + intPort);
                                    if (intPort > 0) {
                                        if (intPort == port) {
                                            return true;
                                        }
                                        
                                    }
                                }           
                            }                      
                        }                   
                    }               
                }               
            }        
            
        } catch (FileNotFoundException e) {
            // Read errors only log, and the method falls through to return false.
            Log.e(TAG, "SAF-A Exception:570007");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "SAF-A Exception:570006");
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return false;
    }
    
    /**
     * Returns the processName of the running process with this pid, or null; checkPeerValidation
     * compares it with package names, so it matches only when the process name equals the package
     * name.
     */
    private String getPackageWithPid(Context context, int pid) {
        String pkgName = null;
        if (pid > 0 && context != null) {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appInfos = am.getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> it = appInfos.iterator();
            ActivityManager.RunningAppProcessInfo info = null;
            while (it.hasNext()) {
                info = it.next();
                if (info.pid == pid) {   
                    pkgName = info.processName;
                    break;
                }
            }
        }
        return pkgName;
    }
    
    /**
     * Returns the uid of the running process with this pid, or -1 when no running process has it.
     */
    private int getUidWithPid(Context context, int pid) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.uid;
            }
        }
        return -1;
    }
    
    /**
     * Yields a name only when the port check passes and the pid is found among running processes;
     * otherwise null.
     */
    private String getSharedDataSeekerPkgName(int pid, int port) {
        logger.v("checkSharedDataSeeker...start, pid: " + pid + ", port: " + port);
        
        String pkgName = null;
        // Check pid to port mapping
        if (checkPidWithPort(pid, port)) {
            // Valid pid, get the plugin package name
            pkgName = getPackageWithPid(mContext, pid);
        }
        return pkgName;
    }
    
    /**
     * Rejects the peer synchronously when no package is found or the package exposes no service
     * for the framework action. Otherwise it asks UpdateManager for the package's authentication
     * info, and PeerCheckListener reports the result later. With a null listener nothing is
     * checked.
     */
    public void checkPeerValidation(int pid, int port, Context context, IOnGotPeerValidationListener listener) {
        if (listener != null) {
            String pkgName = getSharedDataSeekerPkgName(pid, port);
            if (!TextUtils.isEmpty(pkgName)) {
                boolean isReg = false; 

                // Only packages that declare a service answering this action count as registered.
                Intent intent = new Intent(Constants.SAF_FRAMEWORK_SERVICE_ACTION);
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> list = pm.queryIntentServices(intent, 0);
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.equals(list.get(i).serviceInfo.applicationInfo.packageName, pkgName)) {
                        // 当前的插件已经在中心缓存的注册列表中
                        isReg = true;
                        break;
                    }
                }
                // pkgName没找到在注册列表中
                if (!isReg) {
                    listener.peerValidation(PEER_INVALIDE); // invalid
                    return;
                }
                // get peer signature
                // validate it
                UpdateManager updateManager = new UpdateManager(context);
                
                updateManager.startQueryApkAuthTask(pkgName, new PeerCheckListener(pkgName, listener));
            } else {
                listener.peerValidation(PEER_INVALIDE); // invalid
                return;
            }
        }
    }
    
    /**
     * Returns the whole content of the file with this name in the files directory, or null when it
     * does not exist or cannot be read; the name is appended to the path as given.
     */
    public String getDataByName(String name) {
        String value = null;
        logger.v("getDataByName...start, dataName: " + name);
        
        String path = mContext.getFilesDir().getAbsolutePath();
        logger.v("path: " + path);
        String filePath = path + "/" + name;
        File dataFile = new File(filePath);
        if (dataFile.exists()) {   
            // Read it          
            byte[] buffer = new byte[(int)dataFile.length()];
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(dataFile);
                int len = fis.read(buffer);
                value = new String(buffer, 0, len);     
            } catch (FileNotFoundException e) {
                Log.e(TAG, "SAF-A Exception:570002");
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "SAF-A Exception:570001");
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "SAF-A Exception:570003");
                    e.printStackTrace();
                }
            }
        } else {
            logger.v("file does not exist: " + dataFile.getAbsolutePath());
        }
        return value;
    }
    
    /**
     * A value already stored locally is delivered synchronously, with no server, broadcast or
     * time-out. Otherwise the listener is called later, through mHandler on a valid reply or
     * mTimerHandler on time-out.
     */
    public void getSharedData(String dataName, int timeout, IOnGotShareDataListener listener) {
        logger.v("getSharedDataV2...start");
        if (mContext != null) { 
            mListenerV2 = listener;
            String strValue = getDataByName(dataName);
            if (!TextUtils.isEmpty(strValue)) {
                if (mListenerV2 != null) {
                    mListenerV2.onGotSharedData("suc", strValue.getBytes());
                }
                
            } else {
                // start one socket server and wait for client connection   
                
                // while waiting, the running server takes this request's replies too
                final ShareDataServerSocket serverSocket = mIsWaitingV2 ? null : new ShareDataServerSocket(mHandler);
                
                // When a server is already waiting, serverSocket is null but its port is reused,
                // and the listen thread below is not started, so null is never used.
                final int port = mIsWaitingV2 ? mWaitingPortV2 : serverSocket.getPort();
                // A non-positive port ends the request with no broadcast, no time-out and no
                // callback.
                if (port > 0) {
                    if (!mIsWaitingV2) {
                        new Thread(new Runnable() {
                            
                            @Override
                            public void run() {
                                if (port > 0) {
                                    serverSocket.beginListen();
                                }                    
                            }
                        }).start();
                                  
                        // The flag and port are set before the broadcast so that a request made
                        // while this one waits reuses the server.
                        mIsWaitingV2 = true;
                        mWaitingPortV2 = port;
                        Message message1 = new Message();
                        message1.what = MSG_TIME_OUT_V2;
                        message1.arg1 = port;
                        // Only the request that starts the server schedules a time-out, so later
                        // requests sharing it also share its deadline.
                        mTimerHandler.sendMessageAtTime(message1, SystemClock.uptimeMillis() + timeout);    
                    } 
                    
                    // broadcast to notify the seller to share data
                    Intent intent = new Intent("valledor.GET_SHARED_DATA_V2");
                    intent.putExtra(KEY_DATA_PORT, port);
                    intent.putExtra(KEY_DATA_NAME, dataName);
                    intent.putExtra(KEY_PID, android.os.Process.myPid());
                    mContext.sendBroadcast(intent);
                }
                              
            }
            
        }          
    }
    
    /**
     * Uses TIME_OUT, 10 seconds.
     */
    public void getSharedData(String dataName,  IOnGotShareDataListener listener) {
        getSharedData(dataName, TIME_OUT, listener);
    }
    

    /**
     * Responder side: sends the message to the loopback port, prefixed with this process's pid in
     * hex padded with zeros to 16 characters, so pid 1234 gives "00000000000004d2" followed by the
     * message. A null message sends nothing.
     */
    public void sendSharedData(final int port, final String message) {
        logger.v("sendSharedDataV2..start, original message: " + message);

        // start one new socket client to send message asynchronously
        if (message != null) {
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    ShareDataClientSocket client = new ShareDataClientSocket(ADDR, port);
                    int pid = android.os.Process.myPid();
                    
                    StringBuilder sb = new StringBuilder(message.length() + 16);
                    String strPid = Integer.toHexString(pid);
                    // Integer.toHexString of a positive pid is at most 8 characters, so at least 8
                    // zeros are added.
                    for (int i = 0; i <  16 - strPid.length(); i++) {
                        sb.append('0');
                    }
                    sb.append(strPid);
                    sb.append(message);

                    logger.v("construct message: " + sb.toString());
                    client.sendMsg(sb.toString());
                    client.closeSocket();
                }
            }).start();
        }
    }
    
    /**
     * Replaces the file's content with the value; createNewFile does nothing for an existing file
     * and FileOutputStream truncates it. It returns true only when the write completes, and a null
     * value returns false without touching the file.
     */
    public boolean setDataByName(String dataName, String value) {
        boolean success = false;
        logger.v("setDataByName...start, dataName: " + dataName + ", data: " + value);
        if (value != null) {        
            String path = mContext.getFilesDir().getAbsolutePath();
            String filePath = path + "/" + dataName;
            File dataFile = new File(filePath);
            FileOutputStream fos = null;
            try {
              
                dataFile.createNewFile();
                logger.v("dataFile.path: " + dataFile.getAbsolutePath());
                fos = new FileOutputStream(dataFile);
                byte[] bytes = value.getBytes();                    
                fos.write(bytes, 0, bytes.length);
                logger.v("write file successful");
                mIsWaiting = false;
                success = true;
            } catch (IOException e) {
                Log.e(TAG, "SAF-A Exception:570004");
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "SAF-A Exception:570005");
                    e.printStackTrace();
                }
            }
        } 
        
        return success;
    }

    /**
     * Adapts the UpdateManager reply for one package into a single PEER_VALIDE or PEER_INVALIDE
     * result.
     */
    class PeerCheckListener implements UpdateManager.OnGotUpdateListListener {
        private String mPeerPkgName = null;
        
        private IOnGotPeerValidationListener mPeerValidationListener = null;

        public PeerCheckListener(String peerPkgName, IOnGotPeerValidationListener peerValidationListener) {
            this.mPeerPkgName = peerPkgName;
            this.mPeerValidationListener = peerValidationListener;
        }
        
        @Override
        public void onGotUpdateList(
                String type, ArrayList<PluginInfo> updateList) {
            logger.v("onGotUpdateList...start");
            // Compared by reference with TYPE_AUTH_APK; a reply of any other type produces no
            // callback.
            if (UpdateManager.TYPE_AUTH_APK == type) {
                // the list should be one authentication apkInfo
                if (updateList != null && updateList.size() > 0) {
                    PluginInfo remoteInfo = null;
                    Iterator<PluginInfo> it = updateList.iterator();
                    while (it.hasNext()) {
                        remoteInfo = it.next();
                        logger.v("remoteInfo.pkgname: " + remoteInfo.getPackageName());
                        if (TextUtils.equals(remoteInfo.getPackageName(), mPeerPkgName)) {
                            // Valid only when the package's installed signature matches the remote
                            // digest; on a mismatch it returns without any callback.
                            if (PackageUtil.isSignatureMatched(mContext, mPeerPkgName, remoteInfo.getDigest())
                                    && mPeerValidationListener != null) {
                                mPeerValidationListener.peerValidation(PEER_VALIDE);
                            }
                            return;
                        }
                    }
                    // Unknown Apk, means peer apk transfers shared data, but it is not the valid plugin of SAF
                    if (mPeerValidationListener != null) {
                        mPeerValidationListener.peerValidation(PEER_INVALIDE);
                    }
                    return;
                } 
                if (mPeerValidationListener != null) {
                    mPeerValidationListener.peerValidation(PEER_INVALIDE);
                }                                                        
                
                logger.v("peer check rsp is null ");                                
            }
        }

        @Override
        public void onGotUpdateListError(String type) {
            if (mPeerValidationListener != null) {
                mPeerValidationListener.peerValidation(PEER_INVALIDE);
            }
        }
    }

}
