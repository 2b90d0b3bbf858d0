package valledor.framework.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of IDataPort: subclasses implement the three methods, and onTransact unpacks each
 * call and packs the reply.
 */
public abstract class IDataPort$Stub
        extends Binder
        implements IDataPort
{

    private static final String	DESCRIPTOR				= "valledor.framework.sdk.IDataPort";

    /**
     * These codes must be identical in the proxy and the stub. Their order is independent of the
     * method order in IDataPort.
     */
    static final int			TRANSACTION_getDataLength	= IBinder.FIRST_CALL_TRANSACTION;

    static final int			TRANSACTION_readData		= IBinder.FIRST_CALL_TRANSACTION + 1;

    static final int			TRANSACTION_putData		= IBinder.FIRST_CALL_TRANSACTION + 2;

    public IDataPort$Stub()
    {
        super();
        // Registers this object so asInterface in the same process returns it directly, with no
        // Parcel marshalling.
        this.attachInterface(this, IDataPort$Stub.DESCRIPTOR);
    }

    /**
     * Null binder gives null, a local binder is returned as is, and a remote binder is wrapped in
     * a proxy.
     */
    public static IDataPort asInterface(IBinder binder)
    {
        if (binder == null)
        {
            return null;
        }
        IInterface iin = (IInterface) binder
                .queryLocalInterface(IDataPort$Stub.DESCRIPTOR);
        if (iin != null && iin instanceof IDataPort)
        {
            return (IDataPort) iin;
        }
        return new IDataPort$Stub$Proxy(binder);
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
                reply.writeString(IDataPort$Stub.DESCRIPTOR);
                return true;
            }

            case TRANSACTION_getDataLength:
            {
                // Throws SecurityException if the caller's interface token is not DESCRIPTOR.
                data.enforceInterface(IDataPort$Stub.DESCRIPTOR);
                long result = getDataLength(data.readString());
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case TRANSACTION_readData:
            {
                data.enforceInterface(IDataPort$Stub.DESCRIPTOR);
                String tag = data.readString();
                byte temp[] = null;
                int t = data.readInt();
                // A negative length gives the implementation null. Otherwise it gets a zero-filled
                // array of that length to fill, and the array is written back.
                if (t < 0)
                {
                    temp = null;
                }
                else
                {
                    temp = new byte[t];
                }
                int readData = readData(tag, temp);
                reply.writeNoException();
                reply.writeInt(readData);
                reply.writeByteArray(temp);
                return true;
            }

            case TRANSACTION_putData:
            {
                data.enforceInterface(IDataPort$Stub.DESCRIPTOR);
                String tag = data.readString();
                // Null if the caller sent a null array.
                byte[] d = data.createByteArray();
                int size = data.readInt();
                this.putData(tag, d, size);
                reply.writeNoException();
                return true;
            }
        }
        // Unknown codes fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

}
