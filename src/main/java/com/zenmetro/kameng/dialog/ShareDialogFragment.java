/*
 * A DialogFragment that builds a full-width share sheet anchored to the bottom of the screen and
 * reports the chosen target through OnShareListener. Four views, QQ, QQZone, weixin and
 * weixinCircle, map to four enum values; nothing here sends BTN_SINA. Taps do not close the sheet;
 * an outside touch does. The listener lives only in a field set by the caller, so on a fragment
 * rebuilt by the system it is null and taps are ignored.
 */
package com.zenmetro.kameng.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenmetro.kameng.R;

public class ShareDialogFragment extends DialogFragment {

	/**
	 * Values a tap can report; the handlers below send four of them.
	 */
	public static enum SharePlatform {
		BTN_QQ, BTN_QQZONE, BTN_WEIXN, BTN_CICLE, BTN_SINA
	};

	public interface OnShareListener {
		public void onShare(SharePlatform platform);
	}

	private OnShareListener listener;

	public void setListener(OnShareListener OnShareListener) {
		this.listener = OnShareListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.CustomSharedDialog);
		// FEATURE_NO_TITLE has to be requested before setContentView, or the platform throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = dialog.getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.shared_view, null);
		dialog.setContentView(dialoglayout);
		dialog.setCanceledOnTouchOutside(true);
		dialoglayout.findViewById(R.id.QQ).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onShare(SharePlatform.BTN_QQ);
						}
					}
				});
		dialoglayout.findViewById(R.id.QQZone).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onShare(SharePlatform.BTN_QQZONE);
						}
					}
				});
		dialoglayout.findViewById(R.id.weixin).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onShare(SharePlatform.BTN_WEIXN);
						}
					}
				});
		dialoglayout.findViewById(R.id.weixinCircle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onShare(SharePlatform.BTN_CICLE);
						}
					}
				});
		// Placed after setContentView so the bottom gravity and full width apply to the built
		// window.
		Window win = dialog.getWindow();
		android.view.WindowManager.LayoutParams params = win.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(params);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning null leaves the fragment showing only the dialog from onCreateDialog.
		return null;
	}

}
