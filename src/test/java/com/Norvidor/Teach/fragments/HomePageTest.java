/*
 * Checks that each module shortcut on a signed-in teacher's home page starts the right screen, in
 * both home layouts. mainScreen writes a layout value to preferences before signing in and
 * building the main screen. assertOpens lets the main looper run past the start delay, takes the
 * next started intent and builds that screen from it. A third test points the HTTP proxy at a dead
 * port and checks that the grid still shows its entries.
 */
package com.Norvidor.Teach.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.activitys.AllergyActivity;
import com.Norvidor.Teach.activitys.AprovedActivity;
import com.Norvidor.Teach.activitys.CheckRollActivity1;
import com.Norvidor.Teach.activitys.ClassNewsActivity;
import com.Norvidor.Teach.activitys.ClassPhotos;
import com.Norvidor.Teach.activitys.ParkNewsActivity;
import com.Norvidor.Teach.activitys.PublishInfoActivity;
import com.Norvidor.Teach.activitys.RepiarActivity;
import com.Norvidor.Teach.activitys.SettingHomeworkActivity;
import com.Norvidor.Teach.activitys.TableActivity;
import com.Norvidor.Teach.activitys.TeachPlanActivity;
import com.Norvidor.Teach.activitys.ZhaoStudentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	private static ActivityController<TableActivity> mainScreen(int mode) throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		// The value is committed before the activity is built because the home page reads it on
		// setup; the arc-menu test passes 20 and the grid tests pass 10.
		app.getSharedPreferences("settingsmode", Context.MODE_PRIVATE).edit().putInt("issound", mode).commit();
		TestBackend.signIn(app, "lina", "123456");
		ActivityController<TableActivity> table = Robolectric.buildActivity(TableActivity.class).setup();
		TestBackend.settle();
		return table;
	}

	/** The module screen the home page just started, opened as the app opens it. */
	private static void assertOpens(Class<? extends Activity> module) {
		// Modules start after a delay, so without these 400 ms the started-intent queue would
		// still be empty and the null check would fail.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(module.getSimpleName(), next);
		assertEquals(module.getName(), next.getComponent().getClassName());
		// Building the screen from the intent it was given makes the test fail if that screen
		// cannot start with those extras.
		assertNotNull(Robolectric.buildActivity(module, next).setup().get());
		TestBackend.settle();
	}

	@Test
	public void theArcMenuOpensEachModule() throws Exception {
		ActivityController<TableActivity> table = mainScreen(20);
		ViewGroup menu = (ViewGroup) table.get().findViewById(R.id.id_arcmenu1);
		Class<?>[] modules = { ClassNewsActivity.class, ParkNewsActivity.class, TeachPlanActivity.class,
				CheckRollActivity1.class, ClassPhotos.class, RepiarActivity.class, AllergyActivity.class,
				PublishInfoActivity.class, AprovedActivity.class, ZhaoStudentActivity.class };
		// Each round clicks child 0 and then child i + 1, so modules[i] has to follow the menu's
		// child order shifted by one.
		for (int i = 0; i < modules.length; i++) {
			menu.getChildAt(0).performClick();
			menu.getChildAt(i + 1).performClick();
			assertOpens(modules[i].asSubclass(Activity.class));
		}
		// leaving the main screen before the menu's delay is up opens nothing
		menu.getChildAt(0).performClick();
		menu.getChildAt(1).performClick();
		// Destroying the screen while the start is still pending must cancel it: after the same
		// 400 ms no intent is queued.
		table.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theGridOpensEachModule() throws Exception {
		TableActivity table = mainScreen(10).get();
		GridView grid = (GridView) table.findViewById(R.id.classphoto_listview);
		// The adapter holds 11 entries; the loop below clicks positions 0 to 8, each paired with
		// the screen at the same index of modules.
		assertEquals(11, grid.getAdapter().getCount());
		Class<?>[] modules = { PublishInfoActivity.class, SettingHomeworkActivity.class, AprovedActivity.class,
				RepiarActivity.class, CheckRollActivity1.class, ParkNewsActivity.class, ClassNewsActivity.class,
				TeachPlanActivity.class, ClassPhotos.class };
		for (int i = 0; i < modules.length; i++) {
			grid.performItemClick(null, i, 0);
			assertOpens(modules[i].asSubclass(Activity.class));
		}
	}

	@Test
	public void theGridShowsTheModulesWhenTheEnrolmentCheckFails() throws Exception {
		LeBaoBeiApp.zhaostudent = "";
		// The finally block sets the port back to the backend's own HTTP port, not to the value
		// the property held before.
		String port = String.valueOf(TestBackend.backend().httpPort());
		// Binding port 0 takes a free port, and closing it leaves nothing listening there, so
		// every proxied request fails to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			GridView grid = (GridView) mainScreen(10).get().findViewById(R.id.classphoto_listview);
			assertEquals(11, grid.getAdapter().getCount());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
