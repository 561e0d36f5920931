/*
 * Supplies one weekday header cell per day of the week, starting at firstDayOfWeek, which comes
 * from the calendar's default or from the constructor argument. getItem and getView map a position
 * to a day number the same way. getView then sets that day on the shared calendar to read its
 * localized name for the text, and its full name for the content description.
 */
package unnamed;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.R;

import java.util.Calendar;
import java.util.Locale;

public final class DayOfWeekAdapter extends BaseAdapter {
    public static final int WEEKDAY_NAME_STYLE;
    public final Calendar calendar = CalendarUtils.createCalendar(null);
    /**
     * Field 7 is Calendar.DAY_OF_WEEK, so this is the highest day number, 7 for a Gregorian
     * calendar, and it is also the cell count.
     */
    public final int daysInWeek = calendar.getMaximum(7);
    public final int firstDayOfWeek;

    static {
        // Display style 4 is Calendar.NARROW_FORMAT, available from API 26, and 1 is SHORT, so
        // headers use the narrowest names where the platform has them.
        WEEKDAY_NAME_STYLE = Build.VERSION.SDK_INT >= 26 ? 4 : 1;
    }

    public DayOfWeekAdapter() {
        this.firstDayOfWeek = calendar.getFirstDayOfWeek();
    }

    @Override
    public final int getCount() {
        return this.daysInWeek;
    }

    @Override
    public final Object getItem(int i) {
        if (i >= this.daysInWeek) {
            return null;
        }
        // Calendar days count from 1, so adding firstDayOfWeek and wrapping once maps positions to
        // days: with first day 2, position 6 gives 8, which wraps to 1.
        int i2 = i + this.firstDayOfWeek;
        int i3 = this.daysInWeek;
        return Integer.valueOf(i2 > i3 ? i2 - i3 : i2);
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView = (TextView) view;
        if (view == null) {
            textView = (TextView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mtrl_calendar_day_of_week, viewGroup, false);
        }
        int i2 = i + this.firstDayOfWeek;
        int i3 = this.daysInWeek;
        if (i2 > i3) {
            i2 -= i3;
        }
        Calendar calendar2 = this.calendar;
        // The shared calendar is changed on each call before both names are read; the description
        // uses style 2, which is Calendar.LONG.
        calendar2.set(7, i2);
        textView.setText(calendar2.getDisplayName(7, WEEKDAY_NAME_STYLE, textView.getResources().getConfiguration().locale));
        textView.setContentDescription(String.format(viewGroup.getContext().getString(R.string.mtrl_picker_day_of_week_column_header), new Object[]{calendar2.getDisplayName(7, 2, Locale.getDefault())}));
        return textView;
    }

    public DayOfWeekAdapter(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }
}
