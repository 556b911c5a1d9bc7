/*
 * Builds a dialog in code with a title, three wheels and cancel and confirm buttons. It maps a
 * time onto wheel positions and maps the positions back to a string. The day labels are computed
 * once, counting from today's midnight, so setWheels measures day offsets from that midnight and
 * confirm looks up the chosen day's label by index. The constructor only positions the wheels;
 * setTime positions them again and shows the dialog.
 */
package com.dorrezo.writer.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrezo.writer.ui.widget.adapter.TextWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog for a chapter's scheduled publish time: wheels for the day (today and the year after it),
 * the hour and the minute. Confirming hands "yyyy-MM-dd HH:mm" to the listener. Times are in
 * seconds since the epoch; 0 means now.
 */
public class PublishTimePicker {
    /**
     * There are 366 labels: index 0 is today and index 365 is 365 days later.
     */
    private static final int DAYS = 366;

    private final Context context;
    private final TimeSelectListener listener;
    private final Dialog dialog;
    private final TextView titleView;
    private final WheelView dayWheel, hourWheel, minuteWheel;
    private final String[] dayLabels = new String[DAYS];
    /**
     * Truncated to midnight in the constructor and never updated, so a picker kept open past
     * midnight still counts from the day it was built.
     */
    private final Calendar today = Calendar.getInstance();

    public PublishTimePicker(Context context, TimeSelectListener listener, long time) {
        this.context = context;
        this.listener = listener;
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar day = (Calendar) today.clone();
        // Adding a calendar day, rather than a fixed number of milliseconds, keeps every label on
        // its own date across daylight-saving changes.
        for (int i = 0; i < DAYS; i++) {
            dayLabels[i] = dayFormat.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // One loop fills both arrays, and it fills hours only for the first 24 values. Labels are
        // zero-padded, so 7 shows as "07".
        String[] hours = new String[24], minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 24) hours[i] = String.format(Locale.CHINA, "%02d", i);
            minutes[i] = String.format(Locale.CHINA, "%02d", i);
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 24, 0, 24);
        root.addView(titleView);
        LinearLayout wheels = new LinearLayout(context);
        // The day wheel is twice as wide as the hour and minute wheels. Only hour and minute wrap
        // around; the day list stops at today and at the last day.
        dayWheel = addWheel(wheels, dayLabels, 2, false);
        hourWheel = addWheel(wheels, hours, 1, true);
        minuteWheel = addWheel(wheels, minutes, 1, true);
        root.addView(wheels);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> confirm());
        // -2 is WRAP_CONTENT. Width 0 with weight 1 splits the row equally between the two
        // buttons.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(buttons);
        dialog = new Dialog(context);
        dialog.setContentView(root);
        setWheels(time);
    }

    private WheelView addWheel(LinearLayout parent, final String[] labels, int weight, boolean cyclic) {
        WheelView wheel = new WheelView(context);
        // The adapter reads straight from the captured label array, so its count and item text
        // always match that array.
        wheel.setViewAdapter(new TextWheelAdapter(context, TextWheelAdapter.TEXT_VIEW_ITEM_RESOURCE, 0, -1, 18, 18) {
            @Override
            public int count() {
                return labels.length;
            }

            @Override
            protected CharSequence getItemText(int index) {
                return labels[index];
            }
        });
        wheel.setCyclic(cyclic);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, -2, weight));
        return wheel;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Turns the wheels to the given time (seconds; 0 is now) and shows the picker. */
    public void setTime(long time) {
        setWheels(time);
        dialog.show();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void setWheels(long time) {
        Calendar at = Calendar.getInstance();
        // Seconds become milliseconds. Zero or a negative time keeps the current moment.
        if (time > 0) at.setTimeInMillis(time * 1000);
        Calendar atDay = (Calendar) at.clone();
        atDay.set(Calendar.HOUR_OF_DAY, 0);
        atDay.set(Calendar.MINUTE, 0);
        atDay.set(Calendar.SECOND, 0);
        atDay.set(Calendar.MILLISECOND, 0);
        // Rounding absorbs the one-hour difference when a daylight-saving change falls between the
        // two midnights. For example, a time three days ahead gives 259200000 / 86400000 = 3.
        long days = Math.round((atDay.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
        // Clamped to the list: a past time selects today, and a time beyond the last label selects
        // the last day. Hour and minute still come from the given time.
        dayWheel.setCurrentItem((int) Math.max(0, Math.min(days, DAYS - 1)));
        hourWheel.setCurrentItem(at.get(Calendar.HOUR_OF_DAY));
        minuteWheel.setCurrentItem(at.get(Calendar.MINUTE));
    }

    private void confirm() {
        // For example, day index 2, hour 9 and minute 5 give the label for two days after today
        // followed by " 09:05".
        String date = String.format(Locale.CHINA, "%s %02d:%02d", dayLabels[dayWheel.getCurrentItem()],
                hourWheel.getCurrentItem(), minuteWheel.getCurrentItem());
        dismiss();
        // The dialog is dismissed before the listener runs. The flag passed from here is always
        // true.
        listener.onTimeSelected(date, true);
    }

    public interface TimeSelectListener {
        void onTimeSelected(String date, boolean timeSelect);
    }
}
