package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.zalberio.completerhythmtrainer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Collects what a dialog shows: title, icon, message, a custom view, a list (plain, single or
 * multiple choice), a text input, a progress indicator and up to three buttons with their
 * callbacks. AppDialog builds the dialog from it.
 *
 * A single-choice list with a positive button reports the chosen item when that button is
 * pressed; without one, a click on an item reports it and closes the dialog.
 */
public class AlertDialogBuilder {

	/** Choices of a multiple-choice list, reported when the positive button is pressed. */
	public interface MultiChoiceCallback {

		void onSelection(Integer[] which);
	}

	public final Context context;

	public CharSequence title;
	public int iconRes;
	public CharSequence content;
	/** Line spacing multiplier of the message; 0 keeps the default. */
	public float lineSpacing;
	/** How dark the screen behind gets, 0 to 1; below 0 keeps the theme's. */
	public float dimAmount = -1.0F;
	public boolean cancelable = true;
	public View customView;

	public CharSequence positiveText;
	public CharSequence negativeText;
	public CharSequence neutralText;
	public ClickableCallback positiveCallback;
	public ClickableCallback negativeCallback;
	public ClickableCallback onPositive;
	public ClickableCallback onNegative;
	public ClickableCallback onNeutral;
	public DialogInterface.OnDismissListener onDismiss;

	public List<CharSequence> items;
	/** The item chosen at first, -1 for none. */
	public int selectedIndex = -1;
	public SelectionListener singleChoiceCallback;
	public OptionListener optionCallback;
	public MultiChoiceCallback multiChoiceCallback;

	/** Input type of the text field, -1 when the dialog has no text field. */
	public int inputType = -1;
	public CharSequence inputPrefill;
	public int inputMinLength;
	public int inputMaxLength;
	/** Colour of the length counter while the text is too short or too long. */
	public int inputInvalidColor;
	public ChapterNameListener inputCallback;
	public TextInputCallback textInputCallback;

	/** Shows an indeterminate progress indicator beside the message. */
	public boolean progress;

	public AlertDialogBuilder(Context context) {
		this.context = context;
	}

	// Title, icon, message, view

	public AlertDialogBuilder setTitle(int titleRes) {
		title = context.getText(titleRes);
		return this;
	}

	public AlertDialogBuilder title(int titleRes) {
		return setTitle(titleRes);
	}

	public AlertDialogBuilder setIcon(int iconRes) {
		this.iconRes = iconRes;
		return this;
	}

	public AlertDialogBuilder setMessage(int messageRes) {
		content = context.getText(messageRes);
		return this;
	}

	public AlertDialogBuilder setMessage(CharSequence message) {
		content = message;
		return this;
	}

	public AlertDialogBuilder content(int messageRes) {
		return setMessage(messageRes);
	}

	public AlertDialogBuilder content(CharSequence message) {
		return setMessage(message);
	}

	/** Inflates the layout at once, so the caller can fill customView before the dialog shows. */
	public AlertDialogBuilder setView(int layoutRes) {
		customView = LayoutInflater.from(context).inflate(layoutRes, null);
		return this;
	}

	public AlertDialogBuilder customView(View view) {
		customView = view;
		return this;
	}

	// Buttons

	public AlertDialogBuilder setPositiveButton(int textRes) {
		positiveText = context.getText(textRes);
		return this;
	}

	public AlertDialogBuilder setNegativeButton(int textRes) {
		negativeText = context.getText(textRes);
		return this;
	}

	public AlertDialogBuilder setPositiveText(int textRes) {
		return setPositiveButton(textRes);
	}

	public AlertDialogBuilder setNegativeText(int textRes) {
		return setNegativeButton(textRes);
	}

	public AlertDialogBuilder positiveText(int textRes) {
		return setPositiveButton(textRes);
	}

	public AlertDialogBuilder negativeText(int textRes) {
		return setNegativeButton(textRes);
	}

	// Lists

	public AlertDialogBuilder setItems(CharSequence... items) {
		this.items = new ArrayList<CharSequence>(Arrays.asList(items));
		return this;
	}

	public AlertDialogBuilder setItems(Collection<?> items) {
		this.items = new ArrayList<CharSequence>();
		for(Object item : items) {
			this.items.add(String.valueOf(item));
		}
		return this;
	}

	/** The choices of the mixed-meter helper: none, equal note durations, equal beats. */
	public AlertDialogBuilder listItems() {
		return setItems(context.getResources().getTextArray(R.array.custom_drill_add_bar_mixed_meter_helper_options));
	}

	public AlertDialogBuilder setSingleChoice(int selectedIndex, SelectionListener callback) {
		this.selectedIndex = selectedIndex;
		singleChoiceCallback = callback;
		return this;
	}

	public AlertDialogBuilder setSingleChoiceCallback(int selectedIndex, SelectionListener callback) {
		return setSingleChoice(selectedIndex, callback);
	}

	public AlertDialogBuilder setSingleChoiceListener(int selectedIndex, SelectionListener callback) {
		return setSingleChoice(selectedIndex, callback);
	}

	public AlertDialogBuilder setButton(int selectedIndex, SelectionListener callback) {
		return setSingleChoice(selectedIndex, callback);
	}

	public AlertDialogBuilder singleChoice(int selectedIndex, OptionListener callback) {
		this.selectedIndex = selectedIndex;
		optionCallback = callback;
		return this;
	}

	// Text input

	/** The text must have minLength to maxLength characters; the counter shows otherwise. */
	public AlertDialogBuilder setInputRange(int minLength, int maxLength, int invalidColor) {
		inputMinLength = minLength;
		inputMaxLength = maxLength;
		inputInvalidColor = invalidColor;
		return this;
	}

	public AlertDialogBuilder inputRange(int minLength, int maxLength, int invalidColor) {
		return setInputRange(minLength, maxLength, invalidColor);
	}

	/** A text field filled with prefill; the callback gets the text when OK is pressed. */
	public AlertDialogBuilder setInput(CharSequence prefill, ChapterNameListener callback) {
		inputPrefill = prefill;
		inputCallback = callback;
		return this;
	}

	public AlertDialogBuilder input(CharSequence prefill, ChapterNameListener callback) {
		return setInput(prefill, callback);
	}

	public AlertDialogBuilder input(CharSequence prefill, TextInputCallback callback) {
		inputPrefill = prefill;
		textInputCallback = callback;
		return this;
	}

	// Progress

	public AlertDialogBuilder progress() {
		progress = true;
		return this;
	}

	public AlertDialogBuilder indeterminateProgress() {
		return progress();
	}

	/** Builds the dialog and shows it. */
	public AppDialog show() {
		AppDialog dialog = new AppDialog(this);
		dialog.show();
		return dialog;
	}
}
