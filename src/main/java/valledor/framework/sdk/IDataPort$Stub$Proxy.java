package valledor.framework.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IDataPort. Each call writes its arguments into a Parcel, and the write order must
 * match what IDataPort$Stub.onTransact reads.
 */
class IDataPort$Stub$Proxy
        implements IDataPort
{
    private static final String	DESCRIPTOR	= "valledor.framework.sdk.IDataPort";

    private IBinder	mRemote;

    IDataPort$Stub$Proxy(IBinder remote)
    {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder()
    {
        return mRemote;
    }

    @Override
    public long getDataLength(String tag)
            throws RemoteException
    {
        long result = 0;
        // Parcels come from a pool, so finally recycles them even when transact throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(IDataPort$Stub$Proxy.DESCRIPTOR);
            data.writeString(tag);
            // Flag 0 makes the call synchronous: it blocks until the remote side replies.
            mRemote.transact(IDataPort$Stub.TRANSACTION_getDataLength, data,
                    reply, 0);
            // Rethrows any exception the remote side wrote, before the result is read.
            reply.readException();
            result = reply.readLong();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public String getInterfaceDescriptor()
    {
        return IDataPort$Stub$Proxy.DESCRIPTOR;
    }

    @Override
    public void putData(String tag, byte[] data, int size)
            throws RemoteException
    {
        Parcel data_alias = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data_alias.writeInterfaceToken(IDataPort$Stub$Proxy.DESCRIPTOR);
            data_alias.writeString(tag);
            data_alias.writeByteArray(data);
            data_alias.writeInt(size);
            mRemote.transact(IDataPort$Stub.TRANSACTION_putData, data_alias,
                    reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data_alias.recycle();
        }
    }

    @Override
    public int readData(String tag, byte[] data)
            throws RemoteException
    {
        int result = 0;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(IDataPort$Stub$Proxy.DESCRIPTOR);
            _data.writeString(tag);
            if (data == null)
            {
                // -1 marks a null buffer. Otherwise the remote side allocates a buffer of this
                // length, fills it and sends it back.
                _data.writeInt(-1);
            }
            else
            {
                _data.writeInt(data.length);
            }
            mRemote.transact(IDataPort$Stub.TRANSACTION_readData, _data, _reply,
                    0);
            _reply.readException();
            result = _reply.readInt();
            // Copies the returned bytes into data; the returned array length must equal
            // data.length or Parcel throws.
            _reply.readByteArray(data);
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }

}
