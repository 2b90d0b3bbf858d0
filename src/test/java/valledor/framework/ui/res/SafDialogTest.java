/*
 * Checks SafDialog's layouts, chosen by the third constructor argument: 1 builds style A from the
 * first resource array, 2 builds style B from the second, and 3 builds neither. A resource id of 0
 * gives that slot's default text, which is empty for style B's first child. Each test asserts the
 * texts shown and the order in which clicks and key events reach the listeners.
 */
package valledor.framework.ui.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.unitygame.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafDialogTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty list and its own
	 * activity.
	 */
	private final List<String> clicks = new ArrayList<String>();

	/**
	 * Reads a child's text by index; the style A test passes its layout here as well.
	 */
	private String text(LayoutDialogStyleB layout, int index) {
		return ((TextView) layout.getChildAt(index)).getText().toString();
	}

	@Test
	public void styleAShowsItsTextsAndPassesItsEvents() {
		SafDialog dialog = new SafDialog(activity, 0, 1,
				new int[] { R.string.app_name, android.R.string.selectAll, 0, android.R.string.no }, new int[0]);
		dialog.setOnStyleAConfirmListener(() -> clicks.add("confirm"));
		dialog.setOnStyleAConcelListener(() -> clicks.add("cancel"));
		dialog.setOnKeyUpListener((keyCode, event) -> clicks.add("key " + keyCode));
		dialog.show();
		LayoutDialogStyleA layout = dialog.getStyleADialog();
		assertEquals(List.of("Unity Game", activity.getString(android.R.string.selectAll),
				activity.getString(android.R.string.ok), activity.getString(android.R.string.no)),
				List.of(text(layout, 0), text(layout, 1), text(layout, 2), text(layout, 3)));

		assertFalse(dialog.isCheckValue());
		// Clicking the second child sets the check value.
		layout.getChildAt(1).performClick();
		assertTrue(dialog.isCheckValue());
		layout.getChildAt(2).performClick();
		layout.getChildAt(3).performClick();
		// A key-up event dispatched to the dialog reaches the key listener with its key code.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		assertEquals(List.of("confirm", "cancel", "key " + KeyEvent.KEYCODE_A), clicks);
	}

	@Test
	public void styleBPassesItsButtonsAndOtherStylesBuildNothing() {
		// Style B's layout is read without show() being called.
		SafDialog dialog = new SafDialog(activity, 0, 2, new int[0], new int[] { 0, 0, 0 });
		dialog.setOnStyleBConfirmListener(() -> clicks.add("confirm"));
		dialog.setOnStyleBCancelListener(() -> clicks.add("cancel"));
		LayoutDialogStyleB layout = dialog.getStyleBDialog();
		assertEquals(List.of("", activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel)),
				List.of(text(layout, 0), text(layout, 1), text(layout, 2)));
		// Cancel is clicked first, so the order in the list proves which child maps to which
		// listener.
		layout.getChildAt(2).performClick();
		layout.getChildAt(1).performClick();
		assertEquals(List.of("cancel", "confirm"), clicks);

		SafDialog other = new SafDialog(activity, 0, 3, new int[0], new int[0]);
		assertNull(other.getStyleADialog());
		assertNull(other.getStyleBDialog());
	}
}
