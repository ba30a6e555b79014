/*
 * Shows a custom alert with a title, a message and OK/Cancel buttons, whose views are built in
 * show() after the base dialog is shown. Each button calls the matching ConfirmListener method, if
 * one is set, and then dismisses. setCancelable(false) means only these buttons can close it, not
 * the back key or an outside touch.
 */
package app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import app.Layouts;
import crm.app.ids.ViewIds;

public class MessageDialog extends AlertDialog {
	private String title;
	private String message;
	private TextView txtTitle;
	private TextView txtMsg;
	private Button btnOK;
	private Button btnCancel;
	private ConfirmListener listener;
	private MessageDialog.ButtonType[] buttons;

	enum ButtonType {
		OK, CANCEL
	}

	private MessageDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public MessageDialog(Context context, String title, String message) {
		this(context);
		this.title = title;
		this.message = message;
	}

	private void setupViews() {
		try {
			setContentView(Layouts.lay_custom_alert_dialog);
			txtTitle = (TextView) findViewById(ViewIds.id_txt_alert_dialog_title);
			// A null or empty title is shown as "Info".
			txtTitle.setText((title != null && !title.isEmpty()) ? title : "Info");

			txtMsg = (TextView) findViewById(ViewIds.id_txt_alert_dialog_msg);
			txtMsg.setText((message != null && !message.isEmpty()) ? message : "");

			btnOK = (Button) findViewById(ViewIds.id_btn_alert_dialog_ok);
			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onOk();
					}
					// The listener runs before dismissal, so the dialog is still showing while
					// onOk executes.
					dismiss();
				}
			});

			btnCancel = (Button) findViewById(ViewIds.id_btn_alert_dialog_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCancel();
					}
					dismiss();
				}
			});

			// Without an explicit button list only the OK button is shown
			if (buttons == null) {
				btnOK.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.GONE);
			} else {
				// Each listed button is made visible and a null entry is skipped; none is hidden
				// here. For example, {CANCEL} shows Cancel, while OK keeps whatever visibility the
				// layout gives it.
				for (int i = 0; i < buttons.length; i++) {
					Button button;
					if (buttons[i] == MessageDialog.ButtonType.OK) {
						button = btnOK;
					} else if (buttons[i] == MessageDialog.ButtonType.CANCEL) {
						button = btnCancel;
					} else {
						continue;
					}
					button.setVisibility(View.VISIBLE);
				}
			}
			setCancelable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		super.show();
		setupViews();
	}
}
