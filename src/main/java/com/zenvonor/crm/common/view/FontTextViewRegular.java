/*
 * A TextView that always draws in a regular-weight font. Each of its three constructors, whether
 * the view is inflated from XML with or without a style or built in code, calls the matching
 * TextView constructor. It then sets a typeface loaded from a regular font file in the app's
 * assets.
 */
package com.zenvonor.crm.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextViewRegular extends TextView{

	
	
	public FontTextViewRegular(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(Typeface.createFromAsset(context.getAssets(), "Foco_Std_Rg.ttf"));
	}

	public FontTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Foco_Std_Rg.ttf"));
    }

	public FontTextViewRegular(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Foco_Std_Rg.ttf"));
    }

}
