/*
 * Shows a full-screen image and opens the contacts list on the first touch. onCreate scales the
 * overlay drawable to the display size, and dispatchTouchEvent takes every touch before any view
 * can handle it.
 */
package com.zenvonor.crm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zenvonor.crm.contacts.view.ActivityContactsList;

public class ActivityOverlay extends Activity{
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a touch's first event leaves; the rest of the same touch is swallowed.
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			return true;
		}
		Intent contactListIntent = new Intent( this, ActivityContactsList.class );
		// If a contacts list is already in the task, the activities above it, this overlay
		// included, are finished.
		contactListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity( contactListIntent );
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView( R.layout.layout_overlay );
		ImageView closeImageView = ( ImageView )findViewById( R.id.overlayImageView );
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		Bitmap crmImage = BitmapFactory.decodeResource(getResources(), R.drawable.overlay );
		int crmImageWidth = crmImage.getWidth();
		int crmImageHeight = crmImage.getHeight();
		
		// stretch the overlay image to fill the screen
		Matrix matrix = new Matrix();
		// Separate x and y factors do not keep the aspect ratio; for example a 500x1000 image on a
		// 1080x1920 display scales by 2.16 and 1.92.
		matrix.postScale(width/(float)crmImageWidth, height/(float)crmImageHeight);
		
		crmImage = Bitmap.createBitmap(crmImage, 0, 0, crmImageWidth, crmImageHeight, matrix, false);
		
		closeImageView.setImageBitmap( crmImage );
	}
}
