/*
 * Builds the whole dialog in the constructor from an AlertDialogBuilder's fields, adding each
 * section to a vertical root layout only when the builder supplies something for it. Every view
 * field is created even when its section is left out, so later methods can use them without null
 * checks. The builder's selectedIndex seeds selectedIndex, which list clicks update and onPositive
 * reads. Button presses go through onPositive or the negative and neutral listeners, which run the
 * builder's callbacks before dismissing. Text edits rerun updateInputState, which decides whether
 * the positive button is enabled.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog built from an AlertDialogBuilder on the served AppCompat dialog: a title row with the
 * icon, the message (beside a progress indicator for progress dialogs), the custom view, the
 * list, the text field with its length counter, and the buttons. Pressing a button runs the
 * list, input and button callbacks, then closes the dialog.
 */
public class AppDialog extends AppCompatDialog {

	public final AlertDialogBuilder builder;

	public final LinearLayout rootLayout;
	public final ImageView icon;
	public final TextView titleText;
	public final TextView contentText;
	public final ProgressBar progressBar;
	public final ListView listView;
	public final EditText inputText;
	public final TextView inputCounter;
	public final Button positiveButton;
	public final Button negativeButton;
	public final Button neutralButton;

	/** The chosen item of a single-choice list, -1 for none. */
	public int selectedIndex;

	public AppDialog(AlertDialogBuilder builder) {
		super(builder.context);
		this.builder = builder;
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		// Copied so that list clicks can change the choice without touching the builder. buildList
		// reads it to pre-check an item, so it has to be set before the list is built.
		selectedIndex = builder.selectedIndex;

		// dp rounds the converted size. At density 2.0, 24 becomes 48 pixels; at 1.5 it becomes
		// 36.
		int padding = dp(24);
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setPadding(0, dp(20), 0, dp(8));

		// Title row
		LinearLayout titleRow = new LinearLayout(context);
		titleRow.setOrientation(LinearLayout.HORIZONTAL);
		titleRow.setGravity(Gravity.CENTER_VERTICAL);
		titleRow.setPadding(padding, 0, padding, dp(12));
		icon = new ImageView(context);
		if(builder.iconRes != 0) {
			icon.setImageResource(builder.iconRes);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(32), dp(32));
			iconParams.setMarginEnd(dp(16));
			titleRow.addView(icon, iconParams);
		}
		titleText = new TextView(context);
		TextViewCompat.setTextAppearance(titleText, androidx.appcompat.R.style.TextAppearance_AppCompat_Title);
		titleText.setText(builder.title);
		titleRow.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
		// A null title with an icon still shows the row, holding the icon beside an empty title.
		if(builder.title != null || builder.iconRes != 0) {
			rootLayout.addView(titleRow);
		}

		// Message, with the progress indicator before it
		LinearLayout contentRow = new LinearLayout(context);
		contentRow.setOrientation(LinearLayout.HORIZONTAL);
		contentRow.setGravity(Gravity.CENTER_VERTICAL);
		contentRow.setPadding(padding, 0, padding, dp(8));
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		if(builder.progress) {
			LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dp(40), dp(40));
			progressParams.setMarginEnd(dp(16));
			contentRow.addView(progressBar, progressParams);
		}
		contentText = new TextView(context);
		TextViewCompat.setTextAppearance(contentText, androidx.appcompat.R.style.TextAppearance_AppCompat_Subhead);
		contentText.setText(builder.content);
		if(builder.lineSpacing > 0) {
			contentText.setLineSpacing(0, builder.lineSpacing);
		}
		// An empty but non-null message hides the text, yet the check below still adds the scroll
		// row, so a progress indicator stays in view.
		contentText.setVisibility(TextUtils.isEmpty(builder.content) ? View.GONE : View.VISIBLE);
		contentRow.addView(contentText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
		if(builder.content != null || builder.progress) {
			ScrollView scrollView = new ScrollView(context);
			// The row is wrapped in a scroll view so that a long message can scroll.
			scrollView.addView(contentRow);
			rootLayout.addView(scrollView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
		}

		// Custom view
		if(builder.customView != null) {
			View customView = builder.customView;
			// A view can have only one parent, so a custom view still attached elsewhere is
			// detached first; otherwise addView would throw.
			if(customView.getParent() instanceof ViewGroup) {
				((ViewGroup) customView.getParent()).removeView(customView);
			}
			rootLayout.addView(customView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
		}

		// List
		listView = new ListView(context);
		if(builder.items != null) {
			buildList(context);
			rootLayout.addView(listView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
		}

		// Text input
		inputText = new EditText(context);
		inputCounter = new TextView(context);
		if(builder.inputCallback != null || builder.textInputCallback != null) {
			// An inputType of -1 means unset and falls back to plain text.
			inputText.setInputType(builder.inputType != -1 ? builder.inputType : InputType.TYPE_CLASS_TEXT);
			if(builder.inputPrefill != null) {
				inputText.setText(builder.inputPrefill);
				// The cursor is placed after the prefilled text.
				inputText.setSelection(inputText.getText().length());
			}
			LinearLayout inputLayout = new LinearLayout(context);
			inputLayout.setOrientation(LinearLayout.VERTICAL);
			inputLayout.setPadding(padding, 0, padding, 0);
			inputLayout.addView(inputText, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			inputCounter.setGravity(Gravity.END);
			inputLayout.addView(inputCounter, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			rootLayout.addView(inputLayout);
		}

		// Buttons: neutral on the left, then negative and positive on the right
		LinearLayout buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		buttonRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		buttonRow.setPadding(dp(8), dp(8), dp(8), 0);
		neutralButton = createButton(context, builder.neutralText, buttonRow);
		View spacer = new View(context);
		// The weighted spacer takes the free width, which pushes negative and positive to the
		// right edge and leaves neutral on the left.
		buttonRow.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1.0F));
		negativeButton = createButton(context, builder.negativeText, buttonRow);
		positiveButton = createButton(context, builder.positiveText, buttonRow);
		if(builder.positiveText != null || builder.negativeText != null || builder.neutralText != null) {
			rootLayout.addView(buttonRow);
		}
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onPositive();
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// onNegative takes precedence over negativeCallback, so only one of them runs.
				ClickableCallback callback = builder.onNegative != null ? builder.onNegative : builder.negativeCallback;
				if(callback != null) {
					callback.onClick(AppDialog.this);
				}
				dismiss();
			}
		});
		neutralButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(builder.onNeutral != null) {
					builder.onNeutral.onClick(AppDialog.this);
				}
				dismiss();
			}
		});

		if(builder.inputCallback != null || builder.textInputCallback != null) {
			inputText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					updateInputState();
				}
			});
			// Run once here so that the button state and the counter already match the prefill
			// before any edit.
			updateInputState();
		}

		setContentView(rootLayout);
		setCancelable(builder.cancelable);
		if(builder.onDismiss != null) {
			// Every button path ends in dismiss, so this listener also fires after button presses,
			// not only on cancel.
			setOnDismissListener(builder.onDismiss);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		if(window != null) {
			// The window is stretched to full width, and its height follows the content.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A negative dimAmount leaves the window's dimming unchanged.
			if(builder.dimAmount >= 0) {
				window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				window.setDimAmount(builder.dimAmount);
			}
		}
	}

	/** The same as dismiss. */
	public void close() {
		dismiss();
	}

	/** The text field's content, null when the dialog has none. */
	public Editable getInputText() {
		// The field exists even without input callbacks, and this check keeps its empty text from
		// being returned in that case.
		return builder.inputCallback != null || builder.textInputCallback != null ? inputText.getText() : null;
	}

	public void onPositive() {
		// The selection, then the text, then the button callback run, all before dismiss. A button
		// callback can therefore rely on results that the earlier callbacks stored.
		List<CharSequence> items = builder.items;
		if(items != null) {
			if(builder.multiChoiceCallback != null) {
				List<Integer> checked = new ArrayList<Integer>();
				// Checked positions are collected in ascending order. When none is checked, an
				// empty array is still reported.
				for(int i = 0; i < items.size(); i++) {
					if(listView.isItemChecked(i)) {
						checked.add(i);
					}
				}
				builder.multiChoiceCallback.onSelection(checked.toArray(new Integer[0]));
			} else if(selectedIndex >= 0) {
				// A single choice with nothing chosen (-1) reports nothing.
				reportSelection(selectedIndex);
			}
		}
		if(builder.inputCallback != null) {
			builder.inputCallback.onChapterNameEdited(inputText.getText());
		}
		if(builder.textInputCallback != null) {
			builder.textInputCallback.onUserNameEdited(inputText.getText());
		}
		ClickableCallback callback = builder.onPositive != null ? builder.onPositive : builder.positiveCallback;
		if(callback != null) {
			callback.onClick(this);
		}
		dismiss();
	}

	public void reportSelection(int index) {
		// Both callbacks may be set, and each receives the same index.
		if(builder.singleChoiceCallback != null) {
			builder.singleChoiceCallback.onSelected(index);
		}
		if(builder.optionCallback != null) {
			builder.optionCallback.onOption(index);
		}
	}

	public void buildList(Context context) {
		final boolean multiChoice = builder.multiChoiceCallback != null;
		// Without a positive button, nothing could confirm a single choice, so the list becomes a
		// plain one-tap list.
		final boolean choiceWithButton = !multiChoice && builder.positiveText != null;
		// Multi-choice rows show check boxes, single choice with a button shows radio buttons, and
		// any other list shows plain rows.
		int itemLayout = multiChoice ? android.R.layout.simple_list_item_multiple_choice
				: choiceWithButton ? android.R.layout.simple_list_item_single_choice
				: android.R.layout.simple_list_item_1;
		listView.setAdapter(new ArrayAdapter<CharSequence>(context, itemLayout, builder.items));
		if(multiChoice) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		} else if(choiceWithButton) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// An out-of-range index, such as 5 in a 3-item list, is ignored instead of being
			// checked.
			if(selectedIndex >= 0 && selectedIndex < builder.items.size()) {
				listView.setItemChecked(selectedIndex, true);
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(multiChoice) {
					// In multiple-choice mode the ListView toggles the checks itself, and
					// onPositive reads them later.
					return;
				}
				// With a button, the click is only remembered here until onPositive reports it.
				selectedIndex = position;
				if(!choiceWithButton) {
					// Without a button to confirm, the click is the choice.
					reportSelection(position);
					dismiss();
				}
			}
		});
	}

	/** Shows the length counter and allows OK only while the length is within the range. */
	public void updateInputState() {
		int length = inputText.getText().length();
		boolean limited = builder.inputMaxLength > 0;
		// With min 1 and max 20, a length of 0 or 21 is invalid and disables OK, while a length of
		// 5 is valid. A max of 0 or less removes the upper bound and hides the counter.
		boolean valid = length >= builder.inputMinLength && (!limited || length <= builder.inputMaxLength);
		positiveButton.setEnabled(valid);
		if(limited) {
			inputCounter.setVisibility(View.VISIBLE);
			// The counter shows text such as 5/20.
			inputCounter.setText(length + "/" + builder.inputMaxLength);
			if(valid) {
				// Valid lengths reuse the message's colors, so the counter matches the body text.
				inputCounter.setTextColor(contentText.getTextColors());
			} else {
				inputCounter.setTextColor(ColorStateList.valueOf(builder.inputInvalidColor));
			}
		} else {
			inputCounter.setVisibility(View.GONE);
		}
	}

	public Button createButton(Context context, CharSequence text, LinearLayout row) {
		Button button = new AppCompatButton(context, null, androidx.appcompat.R.attr.borderlessButtonStyle);
		button.setText(text);
		// Buttons without text are still added but hidden, so every button field is a real view
		// that can hold its listener.
		if(text == null) {
			button.setVisibility(View.GONE);
		}
		row.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return button;
	}

	public int dp(float value) {
		// The result is rounded to whole pixels; dp(20) at density 1.5 gives 30.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getContext().getResources().getDisplayMetrics()));
	}
}
