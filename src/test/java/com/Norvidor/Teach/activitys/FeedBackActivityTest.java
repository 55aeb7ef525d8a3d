/*
 * Tests the feedback screen. An empty opinion is refused with a toast. A typed one adds one row to
 * the backend's opinions table for the signed-in user, thanks the user and clears the field. The
 * back key finishes the screen while other keys are passed on unhandled.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	@Test
	public void sendsTheOpinionAndRefusesAnEmptyOne() throws Exception {
		FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Signs in after the screen is built; the uid stored with the opinion shows that sending
		// used this session.
		TestBackend.signIn((LeBaoBeiApp) activity.getApplication(), "lina", "123456");
		List<Map<String, Object>> opinions = TestBackend.backend().table("opinions");
		int before = opinions.size();

		activity.sendMyOption(null);
		assertEquals("还什么都没说呢！", ShadowToast.getTextOfLatestToast());

		EditText content = (EditText) activity.findViewById(R.id.feedback_content);
		content.setText("希望增加相册批量下载");
		activity.sendMyOption(null);
		// Lets the send reach the backend before the table is read.
		TestBackend.settle();

		assertEquals(before + 1, TestBackend.backend().table("opinions").size());
		// The new row sits at index before, so it was appended at the end. Its content only has to
		// start with the typed text.
		Map<String, Object> last = TestBackend.backend().table("opinions").get(before);
		assertTrue(String.valueOf(last.get("content")).startsWith("希望增加相册批量下载"));
		assertEquals("2", String.valueOf(last.get("uid")));
		assertEquals("您的意见我们已经收到，感谢您的合作！", ShadowToast.getTextOfLatestToast());
		assertEquals("", content.getText().toString());
	}

	@Test
	public void backClosesTheScreenOtherKeysReachTheSystem() {
		FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// false leaves the event to the system, and the screen stays open.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(activity.isFinishing());
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}
}
