/*
 * Holds a caller-supplied view and shows it as the dialog's whole content once the dialog is
 * created, using the shouyeDialog style.
 */
package com.et.wochegang.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.et.wochegang_test.activity.R;

public class CommitDialog extends AlertDialog {
	private View layoutRes;
	Context context;

	public CommitDialog(Context context, View v) {
		super(context, R.style.shouyeDialog);
		this.context = context;
		this.layoutRes = v;
	}

	protected CommitDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public CommitDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the (Context, View) constructor sets layoutRes; the other two constructors leave it
		// null.
		setContentView(layoutRes);
	}
}
