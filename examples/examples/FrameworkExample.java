package examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valledor.framework.data.SharedDataManager;

/**
 * An app using the framework: it stores a value, then asks for it and for data that no other app
 * shares, and prints what its listener hears.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkExample {
	@Test
	public void shareData() {
		SharedDataManager manager = new SharedDataManager(RuntimeEnvironment.getApplication());
		SharedDataManager.IOnGotShareDataListener listener = new SharedDataManager.IOnGotShareDataListener() {
			public int onGotSharedData(String result, byte[] data) {
				System.out.println("got shared data: " + result + " " + new String(data));
				return 0;
			}

			public int onGotSharedDataTimeOut() {
				System.out.println("no app shared the data in time");
				return 0;
			}
		};
		manager.setDataByName("score", "1200");
		manager.getSharedData("score", listener);
		manager.getSharedData("friends", listener);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}
}
