/*
 * Starts the game activity under Robolectric after granting every permission its manifest
 * requests. It then calls IapAgent for setup and one purchase, drains the main looper after each
 * call so posted work runs, and finally echoes the UnitySendMessage entries logged under the
 * UnityPlayer tag.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evvivan.u3d.plugins.chinamobile.IapAgent;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game on the Robolectric host, then calls the plug-in as the engine's scripts do
 * (-DappId, -DappKey, -Dpaycodes=a,b, -Dpaycode) and prints what the plug-in sends the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void play() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();

		// With no -Dpaycodes the default "" splits into one empty string, so paycodes[0] is ""
		// rather than the array being empty.
		String[] paycodes = System.getProperty("paycodes", "").split(",");
		IapAgent agent = IapAgent.getInstance();
		agent.startPurchase(System.getProperty("appId"), System.getProperty("appKey"), paycodes, paycodes, null, "example");
		shadowOf(Looper.getMainLooper()).idle();
		// -Dpaycode picks the code to buy; without it the first listed code is used.
		agent.requestPurchase(System.getProperty("paycode", paycodes[0]), 1, "example item");
		shadowOf(Looper.getMainLooper()).idle();

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
			if (item.msg.startsWith("UnitySendMessage"))
				System.out.println(item.msg);
	}
}
