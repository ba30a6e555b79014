/*
 * Shows a rounded dialog with no title that lists the given strings as tappable rows, followed by
 * a Cancel entry. The rows and Cancel forward their clicks to the context that created the dialog,
 * which must be a BaseDrawerActivity. Every option row carries id 687 and Cancel carries id 99.
 */
package com.zenvonor.crm.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvonor.crm.R;

public class OptionListDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private LinearLayout optionContainer;
	private LayoutInflater inflater;
	private String options[];

	public OptionListDialog(Context context,String options[]) {
		super(context);
		
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		
		this.options=options;
		
		// The no-title feature must be requested before setContentView, because Android rejects
		// the request once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.layout_common_dialog);

		optionContainer = (LinearLayout) findViewById(R.id.layoutCommonDialog);
		optionContainer.setBackgroundDrawable(this.context.getResources()
				.getDrawable(R.drawable.shape_round));

		// Runs last because it fills optionContainer, which exists only after setContentView.
		populateOptions();

	}

	private void populateOptions() {
		// A divider follows each option, including the last, so Cancel sits below a separator;
		// options must not be null, and an empty array gives Cancel alone.
		for (int index = 0; index < options.length; index++) {

			LinearLayout item = (LinearLayout) inflater.inflate(
					R.layout.layout_cust_name_list, null);
			TextView optionName = (TextView) item
					.findViewById(R.id.textViewcontactName);
			optionName
					.setTextColor(context.getResources().getColor(
							android.R.color.holo_blue_bright));
			optionName.setTextSize(25);
			optionName.setGravity(Gravity.CENTER);
			optionName.setText(options[index]);
			// Every option shares id 687, so the id marks a tap as an option but not which one.
			item.setId(687);
			item.setOnClickListener(this);

			item.findViewById(R.id.imageViewForwrd)
					.setVisibility(View.GONE);

			optionContainer.addView(item);
			optionContainer.addView(inflater.inflate(
					R.layout.layout_seprator, null));

		}
		
		TextView cancel = new TextView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity=Gravity.BOTTOM;
		cancel.setTextSize(25);
		cancel.setLayoutParams(layoutParams);
		
		cancel.setText("Cancel");
		cancel.setGravity(Gravity.BOTTOM|Gravity.CENTER);
		cancel.setTypeface(null, Typeface.BOLD);
		cancel.setTextColor(context.getResources()
				.getColor(
						android.R.color.holo_blue_bright));
		
		// Id 99 lets the activity's click handler tell Cancel apart from the options.
		cancel.setId(99);
		cancel.setOnClickListener(this);
		
		
		optionContainer.addView(cancel);

	}

	// Clicks are forwarded to the hosting activity.
	@Override
	public void onClick(View v) {
		((BaseDrawerActivity) this.context).onClick(v);
	}

}
