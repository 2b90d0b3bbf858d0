/*
 * Tests IapAgent's bridge between the engine and the billing SDK by reading log lines: the
 * engine's calls are UnitySendMessage entries under the UnityPlayer tag, and the SDK's calls are
 * entries under the Purchase tag. Each test starts from a real game activity, a cleared IapAgent
 * singleton and an empty log. Most tests set billing up through setUpBilling and drain the main
 * looper with idle before checking what was sent.
 */
package com.evvivan.u3d.plugins.chinamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.example.unitygame.R;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IapAgentTest {
	private UnityPlayerNativeActivity activity;

	@Before
	public void startGame() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
				.getPackageManager().getPackageInfo("com.example.unitygame", PackageManager.GET_PERMISSIONS).requestedPermissions);
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		// The singleton outlives a test in the same JVM, so it is reset by reflection; without
		// this, setup state from an earlier test would carry over.
		ReflectionHelpers.setStaticField(IapAgent.class, "instance", null);
		idle();
		ShadowLog.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** What the engine's scripts received, as "method data". */
	private static List<String> sent() {
		List<String> messages = new ArrayList<String>();
		// Turns "UnitySendMessage(ChinamobileIAPAgent, f, data)" into "f data" by cutting the
		// prefix and the closing parenthesis and replacing the first ", " with a space; entries
		// for other objects are dropped.
		String prefix = "UnitySendMessage(ChinamobileIAPAgent, ";
		for (String msg : logs("UnityPlayer"))
			if (msg.startsWith(prefix))
				messages.add(msg.substring(prefix.length(), msg.length() - 1).replaceFirst(", ", " "));
		return messages;
	}

	private static IapAgent setUpBilling() {
		IapAgent agent = IapAgent.getInstance();
		// Null items, codes and channel still give a working setup, and the log is cleared so
		// callers see only their own requests.
		agent.startPurchase("app", "key", null, null, null, null);
		idle();
		ShadowLog.clear();
		return agent;
	}

	@Test
	public void setupEnablesBillingAndQueriesTheOwnedItems() {
		IapAgent agent = IapAgent.getInstance();
		// A blank app id or an empty key is rejected silently: nothing reaches the engine.
		agent.startPurchase(" ", "key", null, new String[] { "a" }, null, null);
		agent.startPurchase("app", "", null, new String[] { "a" }, null, null);
		idle();
		assertEquals(List.of(), sent());

		Purchase.setPaid("owned");
		// Ids are trimmed, and of the code lists only the second and third are queried, skipping
		// blank and null entries, so the SDK sees query(owned) and query(third); only the paid
		// "owned" adds an "e" message.
		agent.startPurchase(" app ", " key ", new String[] { "first" },
				new String[] { " owned ", "", null }, new String[] { "third", " " }, "channel");
		idle();
		assertEquals(List.of("a true|||100", "b true|||100", "e owned"), sent());
		assertEquals(List.of("query(owned)", "query(third)"), logs("Purchase"));
	}

	@Test
	public void purchaseReportsUnpaidOrPaid() {
		IapAgent agent = IapAgent.getInstance();
		agent.requestPurchase("gold", 1, "Gold");
		idle();
		setUpBilling();
		// A blank code is dropped. A quantity of 0 still orders 1, and the description is trimmed
		// with inner spaces turned to underscores, e.g. " Gold Pack " becomes Gold_Pack.
		agent.requestPurchase(" ", 1, "Gold");
		agent.requestPurchase("gold", 0, " Gold Pack ");
		idle();
		assertEquals(List.of("order(gold, 1, Gold_Pack, false)"), logs("Purchase"));
		assertEquals(List.of("g gold|||401"), sent());

		ShadowLog.clear();
		Purchase.setPaid("gold");
		agent.requestPurchase("gold", 2, "Gold");
		idle();
		String paid = sent().get(0);
		assertTrue(paid.startsWith("f gold|||"));
		// The -1 limit keeps trailing empty fields, so the paid reply counts eight fields whatever
		// they hold, and field 5 is the app's package name.
		String[] fields = paid.substring(2).split("\\|\\|\\|", -1);
		assertEquals(8, fields.length);
		assertEquals(activity.getPackageName(), fields[5]);
	}

	@Test
	public void purchaseWithConfirmationGoesToTheSdksOrder() {
		setUpBilling().requestQuery("vip", " monthly plan ");
		idle();
		assertEquals(List.of("order(vip, 1, monthly_plan, true)"), logs("Purchase"));
		assertEquals(List.of("g vip|||401"), sent());
	}

	@Test
	public void unsubscribeFailsForWhatWasNeverBought() {
		IapAgent agent = setUpBilling();
		Purchase.setPaid("monthly");
		agent.queryOrderInfo("never");
		agent.queryOrderInfo("monthly");
		idle();
		// An item never bought gives "l" with an empty code and 403, while a paid one gives "k"
		// with nothing after it.
		assertEquals(List.of("l |||403", "k "), sent());
	}

	@Test
	public void orderIntentIsReadFromItsTextForm() {
		IapAgent agent = setUpBilling();
		Parcel parcel = Parcel.obtain();
		// The intent is parcelled and Base64-encoded, the text form ByteCodec decodes, then put
		// after two numbers separated by "|||".
		parcel.writeValue(new Intent("order"));
		String text = Base64.encodeToString(parcel.marshall(), Base64.DEFAULT);
		parcel.recycle();

		// System.err is captured because a failed decode would only print a stack trace: an empty
		// capture shows the intent was read, while a non-numeric first field must throw
		// NumberFormatException instead.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed));
		try {
			agent.queryOrder("1|||2|||" + text);
		} finally {
			System.setErr(err);
		}
		assertEquals("", printed.toString());
		assertThrows(NumberFormatException.class, () -> agent.queryOrder("one|||2|||" + text));
	}

	@Test
	public void missingManifestEntryIsReportedAndDisablesRequests() {
		// READ_SMS is denied again after startGame granted it, so setup shows the long toast and
		// the later requests reach neither the SDK nor the engine.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_SMS);
		IapAgent agent = setUpBilling();
		String expected = "EvviVan-Chinamobile-IAP Error: Permission \"android.permission.READ_SMS\" is not declared"
				+ " in AndroidManifest.xml, IAP won't work. Did you forget to run \"Patch Android Configuration\""
				+ " from EvviVan Unity menu?";
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		ShadowLog.clear();
		agent.requestPurchase("gold", 1, "Gold");
		agent.requestQuery("gold", "");
		agent.queryOrderInfo("gold");
		idle();
		assertEquals(List.of(), sent());
		assertEquals(List.of(), logs("Purchase"));
	}

	@Test
	public void engineHelpers() {
		final List<String> clicks = new ArrayList<String>();
		// SYS_OK and SYS_CANCEL stand for the platform's OK and Cancel labels, other text is shown
		// as given, and each button hands the payload to its callback.
		UiHelper.showAlertDialog("payload", 1, "SYS_OK", "Later", "SYS_CANCEL", "Title", "Body",
				new DialogCallback() {
					public void onPositive(String param) { clicks.add("positive " + param); }
					public void onNeutral(String param) { clicks.add("neutral " + param); }
					public void onNegative(String param) { clicks.add("negative " + param); }
				});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle());
		assertEquals("Body", shadowOf(dialog).getMessage());
		assertEquals(activity.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		assertEquals(activity.getString(android.R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(List.of("negative payload"), clicks);

		UiHelper.showGravityToast("Hi", 1, 4, 5, 6);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(Gravity.CENTER, toast.getGravity());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		assertEquals(5, toast.getXOffset());
		assertEquals(6, toast.getYOffset());

		UiHelper.keepScreenOn();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		UiHelper.allowScreenOff();
		assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// An unknown purchase index gives an empty description, whereas a missing resource array
		// throws Resources.NotFoundException.
		assertEquals("", IapAgent.getInstance().getPurchaseDescription(999));
		assertEquals(R.string.app_name, ResourceUtil.getResourceId("app_name", "string"));
		assertThrows(Resources.NotFoundException.class, () -> ResourceUtil.getResourceIntArray("missing", "array"));
		assertEquals("1.0", ManifestChecker.getVersionName());
		assertEquals("http://127.0.0.1:8765/auth", ManifestChecker.getMetaData("valledor.framework.AUTH_SERVER"));
	}
}
