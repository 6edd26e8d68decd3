/*
 * Asks the user for a line of text: a tap on the confirm button trims the EditText's content and
 * passes it to onPasswordConfirmed of an OnKeywordSelectedListener. The tap does not close the
 * dialog, and no cancel button is wired, so closing is left to the listener or an outside touch.
 * Views are found in onCreate, so the button works only once the dialog has been shown.
 */
package com.zenmetro.kameng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnKeywordSelectedListener;

public class InputDialog extends Dialog {

	private OnKeywordSelectedListener listener = null;
	private EditText inputView = null;
	private TextView titleView = null;

	public InputDialog(Context context) {
		super(context, R.style.CommonDialog);
	}

	public void setListener(OnKeywordSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);

		inputView = (EditText) findViewById(R.id.dialog_twoselect_delete);
		titleView = (TextView) findViewById(R.id.dialogTitle);
		findViewById(R.id.dialog_exit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							// Trimming drops leading and trailing whitespace, so "  abc " arrives
							// as "abc" and blank input as an empty string.
							String k = inputView.getText().toString().trim();
							listener.onPasswordConfirmed(k);
						}
					}
				});
		setCanceledOnTouchOutside(true);
	}
}
