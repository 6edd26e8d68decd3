/*
 * Builds a two-button confirm dialog whose taps go to an OnLoadListener: the exit button calls
 * onConfirm, the cancel button onCancel. Its views are looked up in onCreate, which Dialog runs
 * when the dialog is first shown or created, so setMessage, setTitle, setExitText and
 * setCancelText must come after that; before it their view fields are null. Each of these setters
 * ignores null or empty text and keeps the layout's text. A tap does not close the dialog by
 * itself; the listener decides, though an outside touch closes it.
 */
package com.zenmetro.kameng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnLoadListener;

public class ExitDialog extends Dialog {

	private OnLoadListener listener = null;
	public TextView messageView = null;
	private TextView titleView = null;
	private Button cancelButton = null;
	private Button exitButton = null;
	private View bottomLine = null;

	public ExitDialog(Context context) {
		super(context, R.style.CommonDialog);
	}

	/**
	 * Checks only cancelButton: before onCreate it does nothing, and afterwards bottomLine is
	 * expected to have been found too.
	 */
	public void hideButtons() {
		if (cancelButton != null) {
			cancelButton.setVisibility(View.GONE);
			bottomLine.setVisibility(View.GONE);
		}
	}
	
	public void setListener(OnLoadListener listener) {
		this.listener = listener;
	}

	public void setMessage(String message) {
		if (message != null && message.length() > 0) {
			messageView.setText(message);
		}
	}

	public void setTitle(String title) {
		if (title != null && title.length() > 0) {
			titleView.setText(title);
		}
	}

	public void setExitText(String msg) {
		if (msg != null && msg.length() > 0) {
			exitButton.setText(msg);
		}
	}

	public void setCancelText(String msg) {
		if (msg != null && msg.length() > 0) {
			cancelButton.setText(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setContentView(R.layout.dialog_exit);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Alpha 1 keeps the dialog window fully opaque.
		lp.alpha = 1f;
		getWindow().setAttributes(lp);

		// messageView is public, so callers can also reach it directly once onCreate has run.
		messageView = (TextView) findViewById(R.id.dialog_twoselect_delete);
		titleView = (TextView) findViewById(R.id.dialogTitle);
		bottomLine = findViewById(R.id.bottomLine);
		cancelButton = (Button) findViewById(R.id.dialog_cancel);
		exitButton = (Button) findViewById(R.id.dialog_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		setCanceledOnTouchOutside(true);
	}
}
