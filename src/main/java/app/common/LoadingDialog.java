/*
 * Shows a full-width progress dialog that cannot be cancelled, with a message, a web view loading
 * a local page and an optional cancel button. Setup happens in show(): the base dialog is shown
 * first, then the custom layout is set, and only after that are views looked up and wired, since
 * findViewById needs that layout in place. A cancel click dismisses the dialog and then notifies
 * the DismissListener. Any failure during setup is logged and swallowed, so the dialog stays shown
 * with whatever setup completed.
 */
package app.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.Layouts;
import crm.app.ids.ViewIds;
import app.util.Logger;

public class LoadingDialog extends ProgressDialog implements View.OnClickListener {

	private String message;
	private boolean showCancelButton;
	private DismissListener listener;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		// The title bar is removed here because window features must be requested before any
		// content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public LoadingDialog(Context context, String message,
			boolean showCancelButton, DismissListener l) {
		// A theme of 0 makes the dialog use its default theme.
		this(context, 0);
		this.message = message;
		this.showCancelButton = showCancelButton;
		this.listener = l;
	}

	private void setupViews() {
		try {
			if (!showCancelButton) {
				((TextView) findViewById(ViewIds.id_buttonCancel)).setVisibility(View.GONE);
				((LinearLayout) findViewById(ViewIds.dialodCancelDivider)).setVisibility(View.GONE);
			}
			((TextView) findViewById(ViewIds.id_buttonCancel)).setOnClickListener(this);
			
			WebView web = (WebView)findViewById(ViewIds.id_processing_dialog_spinner);
   
			web.loadUrl("file:///android_asset/www/pogressDialog.html");

			txtTitle = (TextView) findViewById(ViewIds.id_txt_processing_dialog_title);
			// A null message falls back to a default waiting prompt.
			txtTitle.setText((message != null ) ? message : "Please Wait..");

			setCancelable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resizeWindow() {
		try {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width =  WindowManager.LayoutParams.MATCH_PARENT;
			
			getWindow().setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("**CustomProgressDialog", "resizeWindow()" + e.toString());
		}
	}
	
	private TextView txtTitle;

	@Override
	public void onClick(View v) {
		// With no listener, clicking cancel leaves the dialog open.
		if (listener != null) {
			dismiss();
			listener.onDismiss();
		}

	}

	@Override
	public void show() {
		try {
			super.show();
			setContentView(Layouts.layout_custom_ios_progressbar);
			setupViews();
			resizeWindow();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("**CustomProgressDialog", "show()" + e.toString());
		}
	}
}
