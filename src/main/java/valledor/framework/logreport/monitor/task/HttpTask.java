/*
 * Sends a string as the body of an HTTP POST to a URL and hands the first line of the reply to a
 * listener, off the calling thread. Set the url, body and listener through the constructor or the
 * setters, optionally turn on gzip decoding of the response, then call execute. run calls post and
 * turns any exception into onError, while a completed exchange goes to onResponse; both callbacks
 * run on the worker thread.
 */
package valledor.framework.logreport.monitor.task;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * 用Http方式访问指定url的Task
 * 
 */
public class HttpTask implements Runnable {

	private HttpTaskListener httpTaskListener;
	private String url;
	private String task;
	private boolean isGzipOs = false;
	private boolean isGzipIs = false;
	private boolean isUseProxy = false;
	public String TAG = "HttpTask";
	/**
	 * host and port are used only when isUseProxy is true, to route the connection through an HTTP
	 * proxy.
	 */
	private String host = "proxy.cmcc";
	private int port = 8080;

	public HttpTask() {
	}

	public HttpTask(String url, String task, HttpTaskListener httpTaskListener) {
		this.url = url;
		this.task = task;
		this.httpTaskListener = httpTaskListener;
	}

	private GZIPInputStream buildGzipInputStream(InputStream in) throws IOException {
		return new GZIPInputStream(in);
	}

	private void post() throws Exception {
		URL url = new URL(this.url);
		HttpURLConnection connection;
		if (isUseProxy) {
			connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)));
		} else {
			connection = (HttpURLConnection) url.openConnection();
		}
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");

		connection.setUseCaches(false);
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Charset", "UTF-8");

		// Both timeouts are in milliseconds, so connecting and each read may wait up to 50 seconds
		// before post throws.
		connection.setConnectTimeout(50000);
		connection.setReadTimeout(50000);

		connection.connect();
		String line;
		// disconnect closes the connection's streams, on errors too
		try {
			OutputStream out = connection.getOutputStream();
			// getBytes encodes with the platform default charset; a null task throws here, and the
			// error reaches onError through run.
			out.write(task.getBytes());
			out.flush();
			out.close();

			InputStream in = connection.getInputStream();
			BufferedReader reader = null;
			if (isGzipIs) {
				reader = new BufferedReader(new InputStreamReader(buildGzipInputStream(in)));
			} else {
				reader = new BufferedReader(new InputStreamReader(in));
			}

			// Only the first line of the body is read; an empty body gives null, which is still
			// passed to onResponse.
			line = reader.readLine();
			Log.e(TAG, "line:" + line);
			reader.close();
		} finally {
			connection.disconnect();
		}
		// Reached only when nothing above threw, so a single run calls either onResponse or
		// onError, never both.
		if (httpTaskListener != null) {
			httpTaskListener.onResponse(line);

		}
	}

	public void execute() {
		// Each call starts a new thread on this same instance, so setters called meanwhile change
		// the fields that thread reads.
		new Thread(this).start();
	}

	public boolean isGzipIs() {
		return isGzipIs;
	}

	public boolean isGzipOs() {
		return isGzipOs;
	}

	public void regiestHttpTaskListener(HttpTaskListener httpTaskListener) {
		this.httpTaskListener = httpTaskListener;
	}

	@Override
	public void run() {
		try {
			post();
		} catch (Exception e) {
			if (httpTaskListener != null) {
				// getMessage may be null, so listeners must accept a null error text.
				httpTaskListener.onError(e.getMessage());
			}
			e.printStackTrace();

		}
	}

	public void setGzipIs(boolean isGzipIs) {
		this.isGzipIs = isGzipIs;
	}

	public void setGzipOs(boolean isGzipOs) {
		this.isGzipOs = isGzipOs;
	}

	public HttpTask setHost(String host) {
		this.host = host;
		return this;
	}

	public HttpTask setPort(int port) {
		this.port = port;
		return this;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * http Task监视器
	 * 
	 */
	public interface HttpTaskListener {
		public void onError(String e);

		public void onResponse(String response);
	}
}
