// Stand-in for the billing SDK (a billing service is not rebuilt here). It answers unpaid: orders
// and queries fail and nothing can be unsubscribed, unless a test's own call to setPaid says the
// user has paid for a paycode. Like the SDK, it answers on the main looper, later.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Purchase {
	private static final String TAG = "Purchase";

	private static final int INIT_OK = 100;
	private static final int ORDER_OK = 102;
	private static final int UNSUBSCRIBE_OK = 103;
	private static final int NOT_PAID = 401;
	private static final int NO_APP_INFO = 402;
	private static final int NOT_SUBSCRIBED = 403;

	private static Purchase instance;
	private static final Set<String> paid = new HashSet<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String appId;
	private String appKey;

	public static Purchase getInstance() {
		if (instance == null)
			instance = new Purchase();
		return instance;
	}

	/** For tests only: the user has paid for this paycode. */
	public static void setPaid(String paycode) {
		paid.add(paycode);
	}

	public static String getDescription(int code) {
		switch (code) {
		case INIT_OK: return "Initialized";
		case ORDER_OK: return "Paid";
		case UNSUBSCRIBE_OK: return "Unsubscribed";
		case NOT_PAID: return "Not paid";
		case NO_APP_INFO: return "App id or app key not set";
		case NOT_SUBSCRIBED: return "Not subscribed";
		default: return null;
		}
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		final int code = appId != null && appKey != null ? INIT_OK : NO_APP_INFO;
		handler.post(() -> listener.onInitFinish(code));
	}

	public void order(Context context, String paycode, int count, String name, boolean confirm,
			final OnPurchaseListener listener) {
		Log.i(TAG, "order(" + paycode + ", " + count + ", " + name + ", " + confirm + ")");
		final HashMap<String, String> info = new HashMap<String, String>();
		info.put("Paycode", paycode);
		final int code = paid.contains(paycode) ? ORDER_OK : NOT_PAID;
		if (code == ORDER_OK) {
			info.put("OrderId", UUID.randomUUID().toString());
			info.put("TradeID", UUID.randomUUID().toString());
		}
		handler.post(() -> listener.onBillingFinish(code, info));
	}

	public void query(Context context, String paycode, final OnPurchaseListener listener) {
		Log.i(TAG, "query(" + paycode + ")");
		final HashMap<String, String> info = new HashMap<String, String>();
		info.put("Paycode", paycode);
		final int code = paid.contains(paycode) ? ORDER_OK : NOT_PAID;
		handler.post(() -> listener.onQueryFinish(code, info));
	}

	public void unsubscribe(Context context, String paycode, final OnPurchaseListener listener) {
		final int code = paid.remove(paycode) ? UNSUBSCRIBE_OK : NOT_SUBSCRIBED;
		handler.post(() -> listener.onUnsubscribeFinish(code));
	}
}
