/*
 * Shows a full-screen dialog where the user picks a date and a 24-hour time, then writes the
 * choice back into the given TextView. The layout, theme and view ids are looked up by name at
 * runtime, so they must exist in the host package's resources. The initial selection comes from
 * the TextView's text if it parses as "yyyy-MM-dd HH:mm", and otherwise from the current moment.
 * Confirming writes the selection back in that same pattern, so reopening the dialog restores it.
 */
package com.zeus.core.impl.datepicker;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zeus.core.impl.ui.dialog.BaseDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerDialog extends BaseDialog {

    /**
     * Serves as both the source of the initial value and the destination of the result.
     */
    TextView targetView;

    public DatePickerDialog(Context context, TextView textView) {
        super(context, context.getResources().getIdentifier("ZeusFullscreenTransparentTheme", "style", context.getPackageName()), true);
        this.targetView = textView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup v = (ViewGroup) LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_kefu_date_pick_layout", "layout", mContext.getPackageName()), null, false);
        setContentView(v);
        Window window = getWindow();
        if (window != null) {
            // Zeroing the decor padding and stretching the window to match its parent lets the
            // content fill the whole screen.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        v.findViewById(mContext.getResources().getIdentifier("zeus_dialog_kefu_date_pick_close", "id", mContext.getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        cancel();
                    }
                });
        final DatePicker datePicker = v.findViewById(mContext.getResources().getIdentifier("zeus_dialog_kefu_date_picker", "id", mContext.getPackageName()));
        final TimePicker timePicker = v.findViewById(mContext.getResources().getIdentifier("zeus_dialog_kefu_time_picker", "id", mContext.getPackageName()));
        timePicker.setIs24HourView(Boolean.TRUE);
        // Days after today cannot be selected in the date picker.
        datePicker.setMaxDate(System.currentTimeMillis());
        // 2 is Calendar.MONDAY, so weeks are shown starting on Monday.
        datePicker.setFirstDayOfWeek(2);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String time = targetView.getText().toString();
        // Empty text, or text that throws ParseException, leaves the calendar at the current time.
        if (!TextUtils.isEmpty(time)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            try {
                Date date = format.parse(time);
                if (date != null) {
                    calendar.setTime(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // A null listener means no callback fires while the user scrolls; the values are only read
        // when the select button is clicked.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        // Hour and minute setters exist from API 23; older devices use the deprecated current-hour
        // and current-minute setters.
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
        v.findViewById(mContext.getResources().getIdentifier("zeus_dialog_kefu_date_pick_select", "id", mContext.getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int y = datePicker.getYear();
                        // DatePicker months are zero-based, so index 2 becomes month 3.
                        int m = datePicker.getMonth() + 1;
                        int d = datePicker.getDayOfMonth();
                        // The deprecated getters cover older devices; on API 23 and above their
                        // values are replaced with getHour and getMinute.
                        int hh = timePicker.getCurrentHour();
                        int mm = timePicker.getCurrentMinute();
                        if (Build.VERSION.SDK_INT >= 23) {
                            hh = timePicker.getHour();
                            mm = timePicker.getMinute();
                        }
                        DecimalFormat format = new DecimalFormat("00");
                        // Each field except the year is zero-padded to two digits, so month 3, day
                        // 9, 7:05 becomes "-03-09 07:05" after the year.
                        String time = String.format(Locale.getDefault(), "%s-%s-%s %s:%s", y, format.format(m), format.format(d), format.format(hh), format.format(mm));
                        targetView.setText(time);
                        dismiss();
                        cancel();
                    }
                });
    }
}
