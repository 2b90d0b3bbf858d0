/*
 * Checks IDataPort's Stub in both roles: asInterface on the stub itself, and a proxy whose Binder
 * forwards each transaction to that stub, so the calls cross through Parcel marshalling. The stub
 * keeps tagged byte buffers in a map.
 */
package valledor.framework.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IDataPortTest {
	@Test
	public void proxyAndStubRoundTrip() throws RemoteException {
		final IDataPort.Stub stub = new IDataPort.Stub() {
			private final Map<String, byte[]> buffers = new HashMap<String, byte[]>();

			public long getDataLength(String tag) {
				return buffers.get(tag).length;
			}

			public void putData(String tag, byte[] data, int size) {
				// Stores only the first size bytes, so putting four bytes with size 3 keeps {1, 2,
				// 3}.
				buffers.put(tag, Arrays.copyOf(data, size));
			}

			public int readData(String tag, byte[] data) {
				byte[] buffer = buffers.get(tag);
				System.arraycopy(buffer, 0, data, 0, buffer.length);
				return buffer.length;
			}
		};
		// A local stub is returned as itself, with no proxy.
		assertSame(stub, IDataPort.Stub.asInterface(stub));

		// This Binder has no local interface attached, so asInterface returns a proxy that
		// marshals each call.
		IDataPort remote = IDataPort.Stub.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return stub.transact(code, data, reply, flags);
			}
		});
		assertNotSame(stub, remote);
		remote.putData("save", new byte[] { 1, 2, 3, 4 }, 3);
		assertEquals(3, remote.getDataLength("save"));
		byte[] read = new byte[3];
		assertEquals(3, remote.readData("save", read));
		assertArrayEquals(new byte[] { 1, 2, 3 }, read);
	}
}
