/*
 * One click listener serving several widgets: kind chooses the action, and target is cast to the
 * type that kind expects. Kinds 0 and 4 forward the click, kind 1 handles dialog button clicks,
 * and kind 2 cancels a dialog on an outside touch. Kind 3 switches a date picker between day and
 * year selection, and any other kind collapses a Toolbar's expanded action view.
 */
package unnamed;

import android.content.res.TypedArray;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;

import com.zalberio.completerhythmtrainer.R;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        ExpandableMenuItem expandedItem = null;
        Message message = null;
        switch (this.kind) {
            case 0: {
                ((ClickTarget) this.target).onClicked();
                return;
            }
            case 1: {
                DialogController controller = (DialogController) this.target;
                // The stored button messages act as templates: Message.obtain copies one, so the
                // stored message can be sent again on a later click. A button without a message
                // sends nothing here.
                if (view == controller.positiveButton && controller.positiveMessage != null) {
                    message = Message.obtain(controller.positiveMessage);
                } else if (view == controller.negativeButton && controller.negativeMessage != null) {
                    message = Message.obtain(controller.negativeMessage);
                } else if (view == controller.neutralButton && controller.neutralMessage != null) {
                    message = Message.obtain(controller.neutralMessage);
                }
                if (message != null) {
                    message.sendToTarget();
                }
                // Message 1 carrying the dialog is sent on every click, even when no button
                // message matched.
                controller.handler.obtainMessage(1, controller.dialog).sendToTarget();
                return;
            }
            case 2: {
                SheetDialog dialog = (SheetDialog) this.target;
                // Clicks are ignored unless the dialog is cancelable and currently showing.
                if (dialog.cancelable && dialog.isShowing()) {
                    // Resolve windowCloseOnTouchOutside from the theme once
                    if (!dialog.cancelOnTouchOutsideSet) {
                        TypedArray array = dialog.getContext()
                                .obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                        // When the theme leaves the attribute unset, it counts as true, so outside
                        // touches cancel.
                        dialog.cancelOnTouchOutside = array.getBoolean(0, true);
                        array.recycle();
                        dialog.cancelOnTouchOutsideSet = true;
                    }
                    if (dialog.cancelOnTouchOutside) {
                        dialog.cancel();
                    }
                }
                return;
            }
            case 3: {
                DatePickerFragment picker = (DatePickerFragment) this.target;
                int calendarMode = picker.calendarMode;
                // Mode 2 (year) becomes 1 and announces day selection, and mode 1 (day) becomes 2
                // and announces year selection; any other mode is left unchanged.
                if (calendarMode == 2) {
                    picker.setCalendarMode(1);
                    picker.dayFrame.announceForAccessibility(picker.getString(R.string.mtrl_picker_toggled_to_day_selection));
                } else if (calendarMode == 1) {
                    picker.setCalendarMode(2);
                    picker.yearFrame.announceForAccessibility(picker.getString(R.string.mtrl_picker_toggled_to_year_selection));
                }
                return;
            }
            case 4: {
                ((Preference) this.target).performClick(view);
                return;
            }
            default: {
                ExpandedMenuPresenter presenter = ((Toolbar) this.target).mExpandedMenuPresenter;
                // With no presenter or no expanded item, there is nothing to collapse.
                if (presenter != null) {
                    expandedItem = presenter.currentExpandedItem;
                }
                if (expandedItem != null) {
                    expandedItem.collapseActionView();
                }
            }
        }
    }
}
