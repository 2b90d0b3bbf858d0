package valledor.framework.ui.res;

import android.content.Context;
import android.view.WindowManager;
import android.widget.CheckBox;

/**
 * Dialog content of style A: style B's with a check box under the message. config holds the ids
 * of the string resources shown: [0] message, [1] check box label, [2] confirm, [3] cancel.
 */
public class LayoutDialogStyleA extends LayoutDialogStyleB {
	private final CheckBox mCheckBox;

	public interface OnDialogStyleAButtonListener {
		void onClicked();
	}

	public LayoutDialogStyleA(WindowManager windowManager, Context context, int[] config) {
		super(windowManager, context, new int[] { config[0], config[2], config[3] });
		mCheckBox = new CheckBox(context);
		mCheckBox.setText(config[1] == 0 ? "" : context.getText(config[1]));
		addView(mCheckBox, 1);
	}

	public boolean isCheckValue() {
		return mCheckBox.isChecked();
	}

	public void setOnDialogStyleAConfirmListener(final OnDialogStyleAButtonListener listener) {
		setOnDialogStyleBConfirmListener(() -> listener.onClicked());
	}

	public void setOnDialogStyleACancelListener(final OnDialogStyleAButtonListener listener) {
		setOnDialogStyleBCancelListener(() -> listener.onClicked());
	}
}
