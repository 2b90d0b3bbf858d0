/*
 * Defines a Binder contract for storing and reading byte buffers keyed by a tag string across
 * processes. A service subclasses Stub and implements the three methods; Stub.onTransact unpacks
 * each incoming Parcel by transaction code, calls the matching method and writes the result back.
 * Clients get a Proxy from asInterface, which packs the same arguments in the same order and
 * blocks in transact until the reply arrives. The descriptor token each Proxy call writes first is
 * checked by enforceInterface before any argument is read.
 */
package valledor.framework.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for tagged data buffers. Obtain a caller with IDataPort.Stub.asInterface; any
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

    public static abstract class Stub
            extends Binder
            implements IDataPort
    {

        /**
         * Identifies the interface both for queryLocalInterface lookups and for the token each
         * call carries; client and service must use the same string.
         */
        private static final String	DESCRIPTOR				= "valledor.framework.sdk.IDataPort";

        /**
         * Codes number the methods upward from FIRST_CALL_TRANSACTION; Proxy and Stub read the
         * same constants, so a call and its handler always agree within one build.
         */
        static final int			TRANSACTION_getDataLength	= IBinder.FIRST_CALL_TRANSACTION;

        static final int			TRANSACTION_readData		= IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int			TRANSACTION_putData		= IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub()
        {
            super();
            // Registers this object under DESCRIPTOR so queryLocalInterface returns it, which lets
            // asInterface skip the Proxy inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDataPort asInterface(IBinder binder)
        {
            if (binder == null)
            {
                return null;
            }
            // A binder owned by this process yields the Stub itself, so calls become direct Java
            // calls with no Parcel marshalling; for a remote binder this returns null and the
            // binder is wrapped in a Proxy.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDataPort)
            {
                return (IDataPort) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                case IBinder.INTERFACE_TRANSACTION:
                {
                    // Answers the framework's interface query with the descriptor, without calling
                    // any method.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_getDataLength:
                {
                    // Throws when the caller's token differs, so no argument is read for a
                    // mismatched interface.
                    data.enforceInterface(DESCRIPTOR);
                    long result = getDataLength(data.readString());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_readData:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String tag = data.readString();
                    byte buffer[] = null;
                    // Only a length crosses the process boundary, not the caller's bytes: a Proxy
                    // call with a 1024-byte array sends 1024 and gets a fresh zeroed byte[1024]
                    // here, while -1 stands for a null array and passes null on.
                    int length = data.readInt();
                    if (length < 0)
                    {
                        buffer = null;
                    }
                    else
                    {
                        buffer = new byte[length];
                    }
                    int result = readData(tag, buffer);
                    reply.writeNoException();
                    reply.writeInt(result);
                    // The result goes first and the buffer second, the order Proxy reads them;
                    // writeByteArray writes length -1 for a null buffer.
                    reply.writeByteArray(buffer);
                    return true;
                }

                case TRANSACTION_putData:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String tag = data.readString();
                    // createByteArray builds a new array from the length prefix, or null when the
                    // Proxy sent a null array; size travels separately and need not equal that
                    // length.
                    byte[] bytes = data.createByteArray();
                    int size = data.readInt();
                    this.putData(tag, bytes, size);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of IDataPort. Each call writes its arguments into a Parcel, and the write
         * order must match what Stub.onTransact reads.
         */
        static class Proxy
                implements IDataPort
        {
            private IBinder	mRemote;

            Proxy(IBinder remote)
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
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);
                    // Flag 0 makes the call synchronous, so this blocks until the service has
                    // replied.
                    mRemote.transact(TRANSACTION_getDataLength, data,
                            reply, 0);
                    // Rethrows an exception the service recorded in place of writeNoException,
                    // before the result is read.
                    reply.readException();
                    result = reply.readLong();
                }
                finally
                {
                    // Both parcels return to the pool in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void putData(String tag, byte[] data, int size)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tag);
                    // Order must mirror the putData case in onTransact: tag, array, then size.
                    _data.writeByteArray(data);
                    _data.writeInt(size);
                    mRemote.transact(TRANSACTION_putData, _data,
                            _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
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
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tag);
                    // Sends only the length, or -1 for null, so the service allocates its own
                    // buffer of that size.
                    if (data == null)
                    {
                        _data.writeInt(-1);
                    }
                    else
                    {
                        _data.writeInt(data.length);
                    }
                    mRemote.transact(TRANSACTION_readData, _data, _reply,
                            0);
                    _reply.readException();
                    result = _reply.readInt();
                    // Copies the returned bytes into the caller's array in place, which is how
                    // readData hands data back beside its int result.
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
    }
}
