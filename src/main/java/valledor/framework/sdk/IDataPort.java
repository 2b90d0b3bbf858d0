package valledor.framework.sdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for tagged data buffers. Obtain a caller with IDataPort$Stub.asInterface; any
 * call may throw RemoteException when the remote process fails.
 */
public interface IDataPort
        extends IInterface
{

    /**
     * 获得缓冲区的数据长度
     * 
     * @param tag 缓冲区标示符
     */
    public long getDataLength(String tag)
            throws RemoteException;

    /**
     * 缓冲区放入数据
     * 
     * @param tag 缓冲区标签
     * @param data 数据
     * @param size 文件大小
     */
    public void putData(String tag, byte[] data, int size)
            throws RemoteException;

    /**
     * 缓冲区读出数据
     * 
     * @param tag 缓冲区标签
     * @param data 存储读出的数据
     */
    public int readData(String tag, byte[] data)
            throws RemoteException;

}
