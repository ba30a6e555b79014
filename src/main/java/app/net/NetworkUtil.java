package app.net;

import android.content.Context;

public class NetworkUtil {

	// connectivity is not checked; the network is always reported as available
	public static boolean isNetworkAvailable(Context context) {
		
		// Callers' offline branches are therefore never taken.
		return true;
	}
}
