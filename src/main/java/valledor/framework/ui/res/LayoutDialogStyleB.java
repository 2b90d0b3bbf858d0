package valledor.framework.ui.res;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog content of style B, built in code: a message, a confirm and a cancel button, as wide as
 * the screen. config holds the ids of the string resources shown: [0] message, [1] confirm,
 * [2] cancel. An id of 0 leaves the message empty and gives a button the platform's OK or Cancel.
 */
public class LayoutDialogStyleB extends LinearLayout {
	private final Button mConfirm;
	private final Button mCancel;

	public interface OnDialogStyleBButtonListener {
		void onClicked();
	}

	public LayoutDialogStyleB(WindowManager windowManager, Context context, int[] config) {
		super(context);
		setOrientation(VERTICAL);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		setMinimumWidth(metrics.widthPixels);

		TextView message = new TextView(context);
		message.setText(config[0] == 0 ? "" : context.getText(config[0]));
		addView(message);
		mConfirm = new Button(context);
		mConfirm.setText(config[1] == 0 ? android.R.string.ok : config[1]);
		addView(mConfirm);
		mCancel = new Button(context);
		mCancel.setText(config[2] == 0 ? android.R.string.cancel : config[2]);
		addView(mCancel);
	}

	public void setOnDialogStyleBConfirmListener(final OnDialogStyleBButtonListener listener) {
		mConfirm.setOnClickListener(v -> listener.onClicked());
	}

	public void setOnDialogStyleBCancelListener(final OnDialogStyleBButtonListener listener) {
		mCancel.setOnClickListener(v -> listener.onClicked());
	}
}
