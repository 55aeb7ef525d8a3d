/*
 * The splash screen is checked in two steps. After its startup requests settle, it has filled
 * Const with the socket server address and the backend's socket port. Two seconds of main-looper
 * time later, it starts LoginActivity.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.socket.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void splashTakesTheSocketAddressAndLeadsToTheLoginScreen() {
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TestBackend.settle();
		// The address is the loopback host, and the port must equal the one the backend listens
		// on.
		assertEquals("127.0.0.1", Const.SOCKET_SERVER);
		assertEquals(TestBackend.backend().socketPort(), Const.SOCKET_PORT);

		// Advancing the looper clock by two seconds runs the delayed start of the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
