/*
 * Exercises SharedDataManager's local name and value storage, and its exchange in which a request
 * broadcasts a port and a peer's reply is delivered only when the auth server lists the peer's
 * package with a matching digest. A real HTTP auth server and real sockets run on other threads,
 * so tests poll with await while draining the main looper. Advancing the looper clock by ten
 * seconds exposes the timeout path.
 */
package valledor.framework.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import authserver.AuthServer;
import valledor.framework.UpdateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SharedDataManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedDataManager manager = new SharedDataManager(app);
	private final List<String> heard = new CopyOnWriteArrayList<String>();
	private HttpServer authServer;

	private final SharedDataManager.IOnGotShareDataListener listener = new SharedDataManager.IOnGotShareDataListener() {
		public int onGotSharedData(String result, byte[] data) {
			heard.add(result + " " + new String(data));
			return 0;
		}

		public int onGotSharedDataTimeOut() {
			heard.add("time out");
			return 0;
		}
	};

	@After
	public void stopAuthServer() {
		if (authServer != null)
			authServer.stop(0);
	}

	/**
	 * Polls up to 500 times at 20 ms, about ten seconds, draining the main looper each round so
	 * work posted from socket threads is delivered; it returns silently when time runs out,
	 * leaving the following assertions to fail.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The port of the last broadcast asking for shared data. */
	private int broadcastPort() {
		// Only the last broadcast is read, so a repeated request can be compared with the first
		// one's port.
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		Intent intent = broadcasts.get(broadcasts.size() - 1);
		assertEquals("valledor.GET_SHARED_DATA_V2", intent.getAction());
		assertEquals("gift", intent.getStringExtra(SharedDataManager.KEY_DATA_NAME));
		assertEquals(ProcessHandle.current().pid(), intent.getIntExtra(SharedDataManager.KEY_PID, 0));
		return intent.getIntExtra(SharedDataManager.KEY_DATA_PORT, 0);
	}

	/**
	 * This app, running as the JVM and its user, signed, with the framework's service and a digest
	 * at the auth server, asks for shared data.
	 */
	private void askForGift(boolean digestMatches) throws Exception {
		// The fake process list gets the JVM's real pid and uid, because the server socket reads
		// the sender's uid from the real /proc/net/tcp6; that uid must match a listed process for
		// the sender to be resolved to this app.
		int pid = (int) ProcessHandle.current().pid();
		ShadowProcess.setPid(pid);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), pid, null);
		process.uid = (Integer) Files.getAttribute(Path.of("/proc/self"), "unix:uid");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Any fixed signature works: the registry line gets its SHA-1 hex, computed as PackageUtil
		// does, or "0000" to force a mismatch.
		info.signatures = new Signature[] { new Signature("0123456789abcdef") };
		StringBuilder digest = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray()))
			digest.append(String.format("%02x", b));
		Path registry = Files.createTempFile("registry", ".txt");
		Files.writeString(registry, app.getPackageName() + " " + (digestMatches ? digest : "0000") + "\n");
		// The server's actual port, read back from its address, goes into the AUTH_SERVER
		// meta-data that UpdateManager reads.
		authServer = AuthServer.start(registry, 0);
		info.applicationInfo.metaData.putString(UpdateManager.AUTH_SERVER,
				"http://127.0.0.1:" + authServer.getAddress().getPort() + "/auth");

		manager.getSharedData("gift", listener);
	}

	@Test
	public void namedDataIsStoredAndRead() {
		assertTrue(manager.setDataByName("coins", "42"));
		assertEquals("42", manager.getDataByName("coins"));
		assertNull(manager.getDataByName("missing"));

		// Data stored under the name is answered synchronously with result "suc", so heard holds
		// it without any looper idling.
		manager.getSharedData("coins", listener);
		assertEquals(List.of("suc 42"), heard);
	}

	@Test
	public void sharedDataFromAValidPeerReachesTheListenerOnly() throws Exception {
		askForGift(true);
		int port = broadcastPort();
		// A reply lacking the sender's pid must be ignored, neither delivered nor ending the wait.
		ShareDataClientSocket noHeader = new ShareDataClientSocket("127.0.0.1", port);
		noHeader.sendMsg("a message without the sender's pid");
		noHeader.closeSocket();
		// asked again while waiting: the same server takes the reply
		manager.getSharedData("gift", listener);
		assertEquals(port, broadcastPort());
		// A second manager plays the peer; in the same JVM its reply carries this process's own
		// uid and package.
		new SharedDataManager(app).sendSharedData(port, "hello");
		await(() -> !heard.isEmpty());
		assertEquals(List.of("suc hello"), heard);
		// Advancing ten seconds must add no "time out" after a delivered reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(List.of("suc hello"), heard);
	}

	@Test
	public void sharedDataFromAPeerWithAnotherSignatureTimesOut() throws Exception {
		askForGift(false);
		new SharedDataManager(app).sendSharedData(broadcastPort(), "hello");
		await(() -> ShadowLog.getLogsForTag("SharedDataManager").stream()
				.anyMatch(item -> item.msg.equals("remoteInfo.pkgname: " + app.getPackageName())));
		// The short sleep gives a wrongly accepted reply time to reach heard before checking that
		// it stayed empty.
		Thread.sleep(200);
		assertEquals(List.of(), heard);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(List.of("time out"), heard);
	}

	@Test
	public void nowDateIsTheCurrentSecond() throws Exception {
		// Truncated to whole seconds because the stamp has second precision, e.g. 12:00:05.730
		// becomes 12:00:05.000, which a stamp taken in that same second equals.
		long before = System.currentTimeMillis() / 1000 * 1000;
		String now = TimeManager.getNowDate();
		long parsed = new SimpleDateFormat("yyyyMMddHHmmss").parse(now).getTime();
		assertTrue(now.matches("\\d{14}"));
		assertTrue(parsed >= before && parsed <= System.currentTimeMillis());
	}
}
