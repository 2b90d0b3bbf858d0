/*
 * Exercises the crash-report pipeline under Robolectric: collecting log lines around a crash time,
 * storing and committing reports in MonitorDb, writing JSON with Json, and posting through
 * HttpTask to a loopback server. The asynchronous tests wait up to ten seconds on a CountDownLatch
 * that the callbacks count down. They gather results in a CopyOnWriteArrayList because the
 * callbacks may run on other threads.
 */
package valledor.framework.logreport.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valledor.framework.logreport.monitor.bean.LogreportErrorBean;
import valledor.framework.logreport.monitor.collect.CollectCrashLog;
import valledor.framework.logreport.monitor.collect.Json;
import valledor.framework.logreport.monitor.collect.JsonFieldAlias;
import valledor.framework.logreport.monitor.db.MonitorDb;
import valledor.framework.logreport.monitor.task.HttpTask;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	/**
	 * Array element for the Json test: the alias renames name to item_name, while price is written
	 * under its own name.
	 */
	static class Item {
		@JsonFieldAlias("item_name")
		String name;
		String price = "10";

		Item(String name) {
			this.name = name;
		}
	}

	private static LogreportErrorBean report(String errorCode) {
		LogreportErrorBean bean = new LogreportErrorBean();
		bean.setErrorCode(errorCode);
		bean.setCrashLog("log of " + errorCode);
		bean.setPhoneNumber("5550100");
		bean.setTimeStamp("20261216100000");
		return bean;
	}

	@Test
	public void crashLogKeepsTheLinesWithinTwoSecondsOfTheStart() throws Exception {
		// LOGCAT_BUFFER must name a writable file. With the crash at 10:00:00, the lines at
		// 09:59:58.000 and 10:00:02.999 are kept and those one millisecond outside them are
		// dropped, so the span runs from two seconds before to just under three seconds after.
		Files.write(Path.of(System.getenv("LOGCAT_BUFFER")), List.of(
				"12-16 09:59:57.999 I/Game( 1): before",
				"12-16 09:59:58.000 I/Game( 1): first",
				"12-16 10:00:00.500 E/Game( 1): crash",
				"12-16 10:00:02.999 I/Game( 1): last",
				"12-16 10:00:03.000 I/Game( 1): after"));
		final List<String> posted = new CopyOnWriteArrayList<String>();
		final CountDownLatch done = new CountDownLatch(1);
		CollectCrashLog collect = new CollectCrashLog("20261216100000") {
			@Override
			public void onPost(String errorLog) {
				posted.add(errorLog);
				done.countDown();
			}
		};
		collect.execute();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Each kept line ends in CRLF, the last one included.
		assertEquals(List.of("12-16 09:59:58.000 I/Game( 1): first\r\n12-16 10:00:00.500 E/Game( 1): crash\r\n"
				+ "12-16 10:00:02.999 I/Game( 1): last\r\n"), posted);
		// A stamp that is cut short, or has letters in the day, converts to 0.
		assertEquals(0, collect.TransferStringFormat("12-16 10"));
		assertEquals(0, collect.TransferStringFormat("12-xx 10:00:00"));
	}

	@Test
	public void reportsAreStoredUntilCommitted() {
		MonitorDb db = MonitorDb.getMonitorDbInstance(RuntimeEnvironment.getApplication());
		db.insertMusicError(report("E1"));
		db.insertMusicError(report("E2"));
		// Rows come back in insertion order.
		List<LogreportErrorBean> rows = db.listUncommitted();
		assertEquals(2, rows.size());
		LogreportErrorBean first = rows.get(0);
		assertEquals(List.of("E1", "log of E1", "5550100", "20261216100000"),
				List.of(first.getErrorCode(), first.getCrashLog(), first.getPhoneNumber(), first.getTimeStamp()));

		// Committing one row by its id leaves only the other row uncommitted.
		db.updateTocommitted(Integer.valueOf(first.getId()));
		assertEquals("E2", db.listUncommitted().get(0).getErrorCode());
		assertEquals(1, db.listUncommitted().size());
		db.dropTable();
		assertEquals(0, db.listUncommitted().size());
		// Joins its arguments with commas and no spaces.
		assertEquals("3,7,9", db.buildIn(3, 7, 9));
	}

	@Test
	public void jsonWritesBeansAndArraysUnderTheirAliases() throws Exception {
		// The key error is appended twice, and the parsed object holds E1, the first bean appended
		// under it.
		String json = new Json().append("error", report("E1"))
				.append("items", new Item[] { new Item("sword"), new Item("shield") })
				.append("error", report("E2")).toJson();
		JSONObject object = new JSONObject(json);
		assertEquals("E1", object.getJSONObject("error").getString("errorCode"));
		// An id that was never set is written as an empty string.
		assertEquals("", object.getJSONObject("error").getString("id"));
		assertEquals(2, object.getJSONArray("items").length());
		JSONObject item = object.getJSONArray("items").getJSONObject(1);
		assertEquals("shield", item.getString("item_name"));
		assertEquals("10", item.getString("price"));
		// Only the aliased name and the price are written.
		assertEquals(2, item.length());
	}

	@Test
	public void httpTaskPostsItsBodyAndHandsOnTheFirstLine() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Echoes the body after "got " and adds a second line, so the test can check that only
			// the first line reaches onResponse.
			byte[] body = ("got " + new String(exchange.getRequestBody().readAllBytes()) + "\nmore").getBytes();
			// Status 500 for /fail, 200 for any other path.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		final List<String> heard = new CopyOnWriteArrayList<String>();
		final CountDownLatch done = new CountDownLatch(2);
		HttpTask.HttpTaskListener listener = new HttpTask.HttpTaskListener() {
			public void onError(String e) {
				heard.add("error " + e.contains("500"));
				done.countDown();
			}

			public void onResponse(String response) {
				heard.add(response);
				done.countDown();
			}
		};
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		new HttpTask(url + "/report", "crash", listener).execute();
		new HttpTask(url + "/fail", "crash", listener).execute();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		server.stop(0);
		// The two tasks finish in either order; sorting fixes the order, and "error true" sorts
		// first.
		heard.sort(null);
		assertEquals(List.of("error true", "got crash"), heard);
	}
}
