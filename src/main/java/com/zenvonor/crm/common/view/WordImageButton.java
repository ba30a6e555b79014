package com.zenvonor.crm.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zenvonor.crm.R;

/**
 * ImageButton that writes its content description, a short word, in its bottom padding, in the
 * layout's textColor. The word shows and hides with the button, which a separate label could not.
 */
public class WordImageButton extends ImageButton {

	/**
	 * Anti-aliasing keeps the small word's edges smooth.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray colour = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textColor });
		// Without a textColor in the layout, the word takes the app's text_color.
		paint.setColor(colour.getColor(0, context.getResources().getColor(R.color.text_color)));
		// The TypedArray is shared and must be recycled once its value is read.
		colour.recycle();
		// Centre alignment makes the x passed to drawText the middle of the word.
		paint.setTextAlign(Paint.Align.CENTER);
		// 11 scaled pixels, so the user's font size applies; at a scaledDensity of 2 that is 22
		// px.
		paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The baseline sits one text size below the top of the bottom padding, e.g. 100 - 30 + 22
		// = 92 for a 100 px button with 30 px of padding. The padding must be taller than the text
		// or the word is clipped.
		canvas.drawText(String.valueOf(getContentDescription()), getWidth() / 2f, getHeight() - getPaddingBottom() + paint.getTextSize(), paint);
	}
}
