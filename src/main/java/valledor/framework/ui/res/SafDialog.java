/*
 * Shows one of two layout views, picked by a style code and built from an int configuration array,
 * and passes that view's cancel and confirm clicks on to listeners set on the dialog. The
 * constructor calls resetParameters, which copies the arrays, builds the view, sets it as content
 * and wires inner callbacks to the outer listener fields. Key-up events go first to an optional
 * listener and then to the default handling.
 */
package valledor.framework.ui.res;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.KeyEvent;

public class SafDialog extends Dialog {
	private final String TAG = "SafDialog";
	/**
	 * Fixed buffers: resetParameters copies input into them, so input longer than 12 (A) or 11 (B)
	 * throws ArrayIndexOutOfBoundsException, and shorter input leaves the later slots holding zero
	 * or values from an earlier call.
	 */
	private int[] DialogAconfig = new int[12];
	private int[] DialogBconfig = new int[11];
	private Activity mActivity = null;

	private LayoutDialogStyleA mStyleADialog; // 样式A
	private LayoutDialogStyleB mStyleBDialog; // 样式B

	// 按键事件监听
	private OnKeyUpListener mOnKeyUpListener = null;

	private static final int STYLEADIALOG = 1;
	private static final int STYLEBDIALOG = 2;

	// 按键监听
	OnStyleAButtonListener mOnStyleAConfirmListener = null;
	OnStyleAButtonListener mOnStyleACancelListener = null;
	OnStyleBButtonListener mOnStyleBCancelListener = null;
	OnStyleBButtonListener mOnStyleBConfirmListener = null;

	public SafDialog(Activity context, int theme, int style, int[] dialoga,
			int[] dialogb) {
		super(context, theme);

		this.setCancelable(true);
		this.setOnCancelListener(null);

		mActivity = context;
		this.resetParameters(style, dialoga, dialogb);
	}

	public LayoutDialogStyleA getStyleADialog() {
		return mStyleADialog;
	}

	public LayoutDialogStyleB getStyleBDialog() {
		return mStyleBDialog;
	}

	/**
	 * Only usable after a style 1 build; otherwise mStyleADialog is still null and this call
	 * throws.
	 */
	public boolean isCheckValue() {
		return mStyleADialog.isCheckValue();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The listener's boolean result is ignored; the value returned always comes from Dialog's
		// own handling.
		if (mOnKeyUpListener != null)
			mOnKeyUpListener.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Both arrays are copied whatever the style, so neither may be null.
	 */
	public void resetParameters(int style, int[] dialoga, int[] dialogb) {
		for (int i = 0; i < dialoga.length; i++)
			DialogAconfig[i] = dialoga[i];
		for (int i = 0; i < dialogb.length; i++)
			DialogBconfig[i] = dialogb[i];

		// Style 1 builds view A and style 2 builds view B; any other value changes nothing. After
		// a call with 1 and then 2, view B is the content but getStyleADialog still returns the
		// old A view.
		switch (style) {
		case STYLEADIALOG:
			Log.e(TAG, "DIALOG A is create...");
			mStyleADialog = new LayoutDialogStyleA(mActivity.getWindowManager(), this.getContext(), DialogAconfig);
			setContentView(mStyleADialog);

			mStyleADialog
					.setOnDialogStyleACancelListener(new LayoutDialogStyleA.OnDialogStyleAButtonListener() {
						@Override
						public void onClicked() {
							// The field is read at click time, so a listener set after the view is
							// built still takes effect.
							if (mOnStyleACancelListener != null)
								mOnStyleACancelListener.onClicked();
						}
					});

			mStyleADialog
					.setOnDialogStyleAConfirmListener(new LayoutDialogStyleA.OnDialogStyleAButtonListener() {
						@Override
						public void onClicked() {
							if (mOnStyleAConfirmListener != null)
								mOnStyleAConfirmListener.onClicked();
						}
					});
			break;
		case STYLEBDIALOG:
			Log.e(TAG, "DIALOG B is create...");
			mStyleBDialog = new LayoutDialogStyleB(mActivity.getWindowManager(), this .getContext(), DialogBconfig);
			setContentView(mStyleBDialog);

			mStyleBDialog
					.setOnDialogStyleBCancelListener(new LayoutDialogStyleB.OnDialogStyleBButtonListener() {
						@Override
						public void onClicked() {
							if (mOnStyleBCancelListener != null)
								mOnStyleBCancelListener.onClicked();
						}
					});

			mStyleBDialog
					.setOnDialogStyleBConfirmListener(new LayoutDialogStyleB.OnDialogStyleBButtonListener() {
						@Override
						public void onClicked() {
							if (mOnStyleBConfirmListener != null)
								mOnStyleBConfirmListener.onClicked();
						}
					});
			break;
		default:
			break;
		}
	}

	public void setOnKeyUpListener(OnKeyUpListener listener) {
		mOnKeyUpListener = listener;
	}

	public void setOnStyleAConcelListener(OnStyleAButtonListener listener) {
		mOnStyleACancelListener = listener;
	}

	public void setOnStyleAConfirmListener(OnStyleAButtonListener listener) {
		mOnStyleAConfirmListener = listener;
	}

	public void setOnStyleBCancelListener(OnStyleBButtonListener listener) {
		mOnStyleBCancelListener = listener;
	}

	public void setOnStyleBConfirmListener(OnStyleBButtonListener listener) {
		mOnStyleBConfirmListener = listener;
	}

	public interface OnKeyUpListener {
		boolean onKeyUp(int keyCode, KeyEvent event);
	}

	public interface OnStyleAButtonListener {
		void onClicked();
	}

	public interface OnStyleBButtonListener {
		void onClicked();
	}
}
