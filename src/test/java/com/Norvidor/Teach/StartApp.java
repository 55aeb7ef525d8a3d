package com.Norvidor.Teach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, with Robolectric as its host: starts the backend stand-in, launches the manifest's launcher
 * activity and follows the app's own navigation; given -Dloginid and -Dpassword it logs in as a user would.
 * Prints every screen it reaches and saves a screenshot of it under target/screens/.
 * Run: mvn -q test -Dtest=StartApp [-Dloginid=lina -Dpassword=123456]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Numbers screenshots in the order they are taken, as in "01-<ActivityName>.png".
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		TestBackend.backend();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = open(launch);
		// idleFor moves the looper clock forward 3 s, so messages posted with a delay of up to 3 s
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		screen = follow(screen);
		String loginid = System.getProperty("loginid");
		// The login step runs only when the current screen has an R.id.username view; otherwise
		// the walkthrough ends here.
		if (loginid != null && screen.findViewById(R.id.username) != null) {
			((EditText) screen.findViewById(R.id.username)).setText(loginid);
			((EditText) screen.findViewById(R.id.pwd)).setText(System.getProperty("password", ""));
			// The screen is typed only as Activity, so doLogin(View) is found by reflection and
			// given a null view.
			screen.getClass().getMethod("doLogin", View.class).invoke(screen, (View) null);
			TestBackend.settle();
			screen = follow(screen);
		}
	}

	private Activity open(Intent intent) throws Exception {
		// The class comes from the intent's component, and asSubclass throws if it is not an
		// Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives the activity through create, start, resume and visible before the backend
		// replies are waited on.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		TestBackend.settle();
		show(controller.get());
		return controller.get();
	}

	/** Opens the screen the current one started, if any. */
	private Activity follow(Activity current) throws Exception {
		Intent next = shadowOf(current).getNextStartedActivity();
		// Only the next started intent is followed, so each call moves at most one screen ahead.
		return next == null ? current : open(next);
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
		// Each side is at least 1 pixel because createBitmap rejects a zero size when the root has
		// not been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screenshot: " + file.getPath());
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Non-empty texts are appended depth-first, each in brackets.
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
