/*
 * A DialogFragment that shows a centered dialog with an image page loaded in a WebView plus title,
 * info and bottom text. The setters only store values in fields, and onCreateDialog reads those
 * fields, so they must be set before the fragment's dialog is created, which happens when it is
 * shown. The values are not saved in a Bundle, so a fragment rebuilt by the system shows empty
 * fields. Each step logs under the ShowWXPayCodeDialog tag.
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
import android.webkit.WebView;
import android.widget.TextView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.ScreenUtils;

public class WxPayDialogFragment extends DialogFragment {

	private WebView webView;
	private TextView titleView;
	private TextView infoView;
	private TextView bottomTextView;
	private String imageUrl;
	private String title;
	private String info;
	private String bottomText;

	/**
	 * Stored only; the WebView reads it later in onCreateDialog.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		Logger.log("ShowWXPayCodeDialog", "setImage");
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setBottomText(String bottomText) {
		this.bottomText = bottomText;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Logger.log("ShowWXPayCodeDialog", "onCreateDialog");
		Dialog dialog = new Dialog(getActivity(), R.style.CustomSharedDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = dialog.getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.wxpay_view, null);
		dialog.setContentView(dialoglayout);
		dialog.setCanceledOnTouchOutside(true);

		webView = (WebView) dialoglayout.findViewById(R.id.wxImage);
		Logger.log("ShowWXPayCodeDialog", "imageURL==" + imageUrl);
		// The address is loaded as a page in the WebView, not decoded as an image here.
		webView.loadUrl(imageUrl);

		titleView = (TextView) dialoglayout.findViewById(R.id.title);
		titleView.setText(title);

		infoView = (TextView) dialoglayout.findViewById(R.id.info);
		infoView.setText(info);

		bottomTextView = (TextView) dialoglayout.findViewById(R.id.bottomText);
		bottomTextView.setText(bottomText);

		Window win = dialog.getWindow();
		android.view.WindowManager.LayoutParams params = win.getAttributes();
		params.gravity = Gravity.CENTER;
		// 80 is raw pixels, not dp: a 1080 px wide screen gives a 1000 px wide dialog, and the
		// margin shrinks as density rises.
		params.width = ScreenUtils.getScreenWidth(getActivity()) - 80;
		win.setAttributes(params);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log("ShowWXPayCodeDialog", "onCreateView");
		// Returning null leaves the fragment showing only the dialog from onCreateDialog.
		return null;
	}

}
