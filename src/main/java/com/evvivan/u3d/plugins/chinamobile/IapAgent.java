/*
 * Connects a Unity game to an in-app purchase SDK. Unity calls the public methods, which check the
 * agent's state and post task objects onto the activity's UI thread. Results go back through
 * UnitySendMessage to one fixed game object, with one-letter method names and fields joined by
 * "|||". A single lazily created instance holds all state. Its constructor checks the manifest; if
 * any required entry is missing, IAP is marked unavailable and the request methods return without
 * acting. Purchase and query requests also wait for the flags set by setPurchaseEnabled and
 * setQueryEnabled.
 */
package com.evvivan.u3d.plugins.chinamobile;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;

import mm.purchasesdk.Purchase;

@SuppressWarnings("deprecation")
public class IapAgent {
	/**
	 * The delimiter for every multi-field message to Unity, also returned by getSeparator.
	 */
	private static final String separator = "|||";

	private static final String messageKeyA = "a";
	private static final String messageKeyB = "b";
	private static final String messageKeyC = "c";
	private static final String messageKeyD = "d";
	private static final String messageKeyE = "e";
	private static final String messageKeyF = "f";
	private static final String messageKeyG = "g";
	private static final String messageKeyH = "h";
	private static final String messageKeyI = "i";
	private static final String messageKeyJ = "j";
	private static final String messageKeyK = "k";
	private static final String messageKeyL = "l";
	private static final String messageKeyM = "m";
	private static final String messageKeyN = "n";

	/**
	 * The Unity game object that receives every message sent through sendToUnity.
	 */
	private static final String unityObjectName = "ChinamobileIAPAgent";
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static IapAgent instance = null;

	/**
	 * Read once when the instance is built, so a later change to UnityPlayer.currentActivity is
	 * not seen here.
	 */
	Activity activity = UnityPlayer.currentActivity;

	String appId = null;
	String appKey = null;
	String channelId = null;

	/**
	 * Starts true and is private, so only the constructor checks can clear it.
	 */
	private boolean iapAvailable = true;
	boolean initialized = false;
	/**
	 * Both start false, so the request methods that test them return early until the matching
	 * setter turns them on.
	 */
	private boolean purchaseEnabled = false;
	private boolean queryEnabled = false;

	/**
	 * While this is null, every request method returns early.
	 */
	Purchase purchase = null;
	PurchaseCallback purchaseListener = new PurchaseCallback(this);

	HashSet<String> requestIds = new HashSet<String>();
	HashSet<String> processedIds = new HashSet<String>();
	HashSet<String> pendingIds = new HashSet<String>();

	ProgressDialog progressDialog = null;
	/**
	 * showProgress and hideProgress post their UI tasks only when this is true.
	 */
	private boolean progressEnabled = false;

	/**
	 * The checks run in a fixed order and stop at the first failure, so at most one error toast
	 * appears even when several entries are missing.
	 */
	private IapAgent() {
		if (!ManifestChecker.checkPermissionDeclared(
				Manifest.permission.INTERNET, true, "IAP won't work")) {
			this.iapAvailable = false;
		} else if (!ManifestChecker.checkPermissionDeclared(
				Manifest.permission.ACCESS_NETWORK_STATE, true,
				"IAP won't work")) {
			this.iapAvailable = false;
		} else if (!ManifestChecker.checkPermissionDeclared(
				Manifest.permission.ACCESS_WIFI_STATE, true, "IAP won't work")) {
			this.iapAvailable = false;
		} else if (!ManifestChecker.checkPermissionDeclared(
				Manifest.permission.READ_PHONE_STATE, true, "IAP won't work")) {
			this.iapAvailable = false;
		} else if (!ManifestChecker.checkPermissionDeclared(
				Manifest.permission.READ_SMS, true, "IAP won't work")) {
			this.iapAvailable = false;
		} else if (!ManifestChecker.checkPermissionDeclared(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true,
				"IAP won't work")) {
			this.iapAvailable = false;
		} else if (!ManifestChecker.checkPermissionDeclared(
				Manifest.permission.SEND_SMS, true, "IAP won't work")) {
			this.iapAvailable = false;
		} else if (!ManifestChecker
				.checkActivityDeclared(
						"mm.purchasesdk.iapservice.BillingLayoutActivity",
						true, "IAP won't work")) {
			this.iapAvailable = false;
		} else if (!ManifestChecker.checkActivityDeclared(
				"valledor.framework.ui.UpdateHintActivity", true,
				"IAP won't work")) {
			this.iapAvailable = false;
		} else if (!ManifestChecker.checkServiceDeclared(
				"mm.purchasesdk.iapservice.PurchaseService", true,
				"IAP won't work")) {
			this.iapAvailable = false;
		} else if (!ManifestChecker.checkServiceDeclared(
				"valledor.framework.SafFrameworkManager", true,
				"IAP won't work")) {
			this.iapAvailable = false;
		} else if (!ManifestChecker
				.checkServiceDeclared(
						"valledor.framework.logreport.monitor.handler.LogreportHandler",
						true, "IAP won't work")) {
			this.iapAvailable = false;
		} else if (!ManifestChecker.checkReceiverDeclared(
				"valledor.framework.CheckUpdateReceiver", true,
				"IAP won't work")) {
			this.iapAvailable = false;
		}

	}

	final void hideProgress() {
		if (progressEnabled)
			activity.runOnUiThread(new DismissProgressTask(this));
	}

	/**
	 * msgId becomes the name of the method called on the Unity object; msgData is its single
	 * string argument.
	 */
	private void sendToUnity(String msgId, String msgData) {
		UnityPlayer.UnitySendMessage(IapAgent.unityObjectName, msgId, msgData);
	}

	final void dismissPurchase() {
		if (this.purchase != null)
			activity.runOnUiThread(new QueryAllTask(this));
	}

	final void showProgress(String messageKey, String defaultMessage) {
		if (this.progressEnabled)
			// 显示进度条
			activity.runOnUiThread(new ShowProgressTask(this, messageKey, defaultMessage));
	}

	public static IapAgent getInstance() {
		if (instance == null)
			instance = new IapAgent();

		return instance;
	}

	void sendInitMessage(String data) {
		sendToUnity(messageKeyI, data);
	}

	/**
	 * A null orderId drops the message. customInfo is URL-encoded, so a "|||" inside it turns into
	 * %7C and cannot split the fields; extraInfo is not encoded.
	 */
	void sendPaymentResult(String orderId, long timeStamp, String payCode,
			String priceStr, int errorCode, String description,
			String customInfo, String extraInfo) {
		if (orderId == null)
			return;

		if (extraInfo == null)
			extraInfo = "";

		if (customInfo == null) {
			customInfo = "";
		} else {
			customInfo = UiHelper.urlEncode(customInfo);
		}

		// Integer division truncates, so 1500000000123 becomes 1500000000, which is seconds when
		// the caller passes milliseconds.
		timeStamp /= 1000;
		// Eight fields in a fixed order: orderId, timestamp, payCode, price, error code,
		// description, customInfo and extraInfo. A null description shows as "null".
		String msg = orderId + separator + String.valueOf(timeStamp)
				+ separator + payCode + separator + priceStr + separator
				+ String.valueOf(errorCode) + separator + description
				+ separator + customInfo + separator + extraInfo;
		sendToUnity(messageKeyF, msg);
	}

	/**
	 * A null JSON string becomes empty, but a null orderId drops the whole message.
	 */
	void sendQueryResult(String orderId, String jsonString) {
		if (jsonString == null)
			jsonString = "";
		if (orderId == null)
			return;
		sendToUnity(messageKeyG, orderId + separator + jsonString);
	}

	void sendOrderInfo(String orderId, String info) {
		if (orderId == null || info == null)
			return;
		sendToUnity(messageKeyL, orderId + separator + info);
	}

	void sendTradeInfo(String tradeInfo) {
		sendToUnity(messageKeyN, tradeInfo);
	}

	/**
	 * packageId goes to InitTask before the three arrays, unlike the order of this method's
	 * parameters.
	 */
	public void startPurchase(String appId, String appKey,
			String[] purchasableSms, String[] purchasableMms, String[] consumableSms,
			String packageId) {
		activity.runOnUiThread(new InitTask(this, appId, appKey, packageId,
				purchasableSms, purchasableMms, consumableSms));
	}

	public String getPayInfo(String paycode) {
		// do nothing
		return "";
	}

	/**
	 * Turns an SDK error code into text and gives "" in place of null.
	 */
	public String getPurchaseDescription(int errorCode) {
		String msg = Purchase.getDescription(errorCode);
		return msg == null ? "" : msg;
	}

	public String getSeparator() {
		return separator;
	}

	/**
	 * Stores the flag before telling Unity. String.valueOf turns a null message into "null",
	 * giving for example "false|||null".
	 */
	void setPurchaseEnabled(boolean available, String message) {
		this.purchaseEnabled = available;
		sendToUnity(messageKeyA, String.valueOf(available) + separator
				+ String.valueOf(message));
	}

	void setQueryEnabled(boolean available, String message) {
		this.queryEnabled = available;
		sendToUnity(messageKeyB, String.valueOf(available) + separator
				+ String.valueOf(message));
	}

	void sendExtraInfo(String extraInfo) {
		if (extraInfo == null)
			extraInfo = "";
		sendToUnity(messageKeyM, extraInfo);
	}

	/**
	 * A null message is dropped, not sent.
	 */
	void sendErrorMessage(String message) {
		if (message != null)
			sendToUnity(messageKeyE, message);
	}

	void sendSmsResult(String tradingInfo) {
		if (tradingInfo != null)
			sendToUnity(messageKeyK, tradingInfo);
	}

	/**
	 * Checks availability, then a non-blank payCode, then the purchase flag. Any failure returns
	 * without telling Unity.
	 */
	public void requestPurchase(String payCode, int price, String name) {
		if (!iapAvailable || purchase == null)
			return;

		if (UiHelper.isEmpty(payCode))
			return;

		if (!purchaseEnabled)
			return;

		activity.runOnUiThread(new OrderTask(this, name, price, payCode));
	}

	/**
	 * Depends on queryEnabled, not purchaseEnabled. customInfo is not checked and may be null.
	 */
	public void requestQuery(String payCode, String customInfo) {
		if (!iapAvailable || purchase == null)
			return;

		if (UiHelper.isEmpty(payCode))
			return;

		if (!this.queryEnabled)
			return;

		activity.runOnUiThread(new OrderWithConfirmTask(this, customInfo,
				payCode));
	}

	/**
	 * Rejects a blank orderId and needs the query flag, the same checks as requestQuery.
	 */
	public void queryOrderInfo(String orderId) {
		if (!iapAvailable || purchase == null)
			return;

		if (UiHelper.isEmpty(orderId))
			return;

		if (!this.queryEnabled)
			return;

		activity.runOnUiThread(new UnsubscribeTask(this, orderId));
	}

	/**
	 * Only a null orderId is rejected here, so a blank one still posts a task. The query flag is
	 * not checked.
	 */
	public void queryOrder(String orderId) {
		if (!iapAvailable || purchase == null || orderId == null)
			return;

		activity.runOnUiThread(new IntentParseTask(this, orderId));
	}

	public void exit() {
		// do nothing
	}

	public String getOrderStub(String orderId) {
		// do nothing
		return "";
	}

}
