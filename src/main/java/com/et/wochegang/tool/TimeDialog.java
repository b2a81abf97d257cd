/*
 * Shows an AlertDialog holding a DatePicker set to today. The positive button writes the chosen
 * date into the given TextView as zero-padded year-month-day text.
 */
package com.et.wochegang.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.et.wochegang_test.activity.R;

import java.util.Calendar;

/**
 * Function:  日期选择对话框，选中的日期以yyyy-MM-dd写入输入框
 */
public class TimeDialog {

	/**
	 * 弹出日期选择框，确定后把日期写入text
	 */
	public static void TimeDialogShow(Context context, final TextView text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		builder.setView(view);
		// 默认显示今天
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Because the listener is null, the date is read only when the button is pressed.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sb = new StringBuffer();
				// DatePicker months are zero-based, hence the +1. %02d pads, so month index 2 and
				// day 5 become 03 and 05.
				sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
				text.setText(sb);
				dialog.cancel();
			}
		});
		builder.create().show();
	}
}
