package com.zenvonor.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import crmstub.CrmStubServer;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app's launcher activity under Robolectric, with the CRM stand-in of stubs/
 * serving stubs/server/seed.json on loopback, and prints what the screen it reaches shows. With
 * -Dlogin=user:password it then logs in online through that screen and prints the screen the
 * login opens. The README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Cleared before the launcher runs, so it builds its services against this run's server.
		TestSupport.resetSingletons();
		// Port 0 takes a free port. loginUrl reports the port that was actually chosen.
		CrmStubServer server = new CrmStubServer(new JSONObject(new String(
				Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8))).start(0);
		try {
			Activity splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
			// The splash screen starts its next screen later, not during setup, so wait until it
			// has.
			TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
			print(open(shadowOf(splash).getNextStartedActivity()));
			// There is no login unless the property holds a colon.
			String login = System.getProperty("login", "");
			if (login.contains(":")) {
				System.out.println("Logging in at " + server.loginUrl());
				// The split is at the first colon, so a password may itself contain colons.
				int colon = login.indexOf(':');
				Intent next = TestSupport.login(server, false, login.substring(0, colon), login.substring(colon + 1));
				// A null intent means the login was refused; the app's message says why.
				if (next == null) {
					System.out.println("Login refused: " + TestSupport.shownMessage());
				} else {
					print(open(next));
				}
			}
		} finally {
			// The server is stopped even when a step above throws.
			server.stop();
		}
	}

	private static Activity open(Intent intent) throws Exception {
		// The intent names the screen class, which is built here with that intent as its own.
		Class screen = Class.forName(intent.getComponent().getClassName());
		return (Activity) Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	/** Each visible text, a hint in brackets where the field is empty, and a list's first rows. */
	private static void print(View view) {
		// An invisible view is skipped together with everything inside it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Rows are built from the adapter instead of read from children, because an adapter view's
		// children are only its laid-out rows. Only ten are printed, followed by the full count.
		if (view instanceof AdapterView && ((AdapterView) view).getAdapter() != null) {
			AdapterView list = (AdapterView) view;
			int count = list.getAdapter().getCount();
			for (int i = 0; i < Math.min(count, 10); i++) {
				print(list.getAdapter().getView(i, null, list));
			}
			System.out.println("  (" + count + " rows)");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field shows its hint in brackets, or "[null]" when it has no hint.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			if (view instanceof CompoundButton) {
				shown = (((CompoundButton) view).isChecked() ? "(x) " : "( ) ") + shown;
			}
			System.out.println("  " + shown);
		}
	}
}
