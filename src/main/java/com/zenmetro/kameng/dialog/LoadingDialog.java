/*
 * Builds a progress dialog whose content is inflated in the constructor, so setMessage works right
 * after construction, before the dialog is shown. The window is centered, dims what lies behind it
 * by half and keeps its own contents fully opaque.
 */
package com.zenmetro.kameng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenmetro.kameng.R;

public class LoadingDialog extends Dialog {

	private TextView messageView;
	private android.view.WindowManager.LayoutParams lp;
	private Context context;
	private LayoutInflater inflater;

	public LoadingDialog(Context context) {
		super(context, R.style.CommonDialog);
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated here rather than in onCreate so that messageView exists from construction
		// onward.
		View view = inflater.inflate(R.layout.loading_dialog_ll, null);
		messageView = (TextView) view.findViewById(R.id.loading_text);
		setContentView(view);
		this.lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}

	public void setMessage(String msg) {
		messageView.setText(msg);
	}
}
