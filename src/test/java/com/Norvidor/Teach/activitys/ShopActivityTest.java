/*
 * Exercises redeeming shop goods for points. `redeemForm` signs in, opens the shop and the chosen
 * goods' form. `fill` enters the address and submits. The tests cover a successful redemption that
 * lowers the stored points and records an order. They also cover a server refusal and a lost
 * connection, each reported with one failure toast while the form stays open. Finally, too few
 * points and bad input are rejected before anything changes.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

	/** The shop as the Me page opens it; position's goods opened in the redeem form. */
	private static JiFenChangeActivity redeemForm(String loginid, int position) throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), loginid, "123456");
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		TestBackend.settle();
		ListView goods = (ListView) shop.findViewById(R.id.shop_list);
		// The shop is seeded with three goods.
		assertEquals(3, goods.getAdapter().getCount());
		// The click goes through the item listener with no view. The form is then built from the
		// intent it started.
		goods.performItemClick(null, position, 0);
		JiFenChangeActivity form = Robolectric.buildActivity(JiFenChangeActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
		TestBackend.settle();
		return form;
	}

	/**
	 * Each call sets all three fields and submits. `settle` waits for the background reply before
	 * the caller reads the toast.
	 */
	private static void fill(JiFenChangeActivity form, String name, String address, String phone) {
		((EditText) form.findViewById(R.id.change_name)).setText(name);
		((EditText) form.findViewById(R.id.change_adress)).setText(address);
		((EditText) form.findViewById(R.id.change_call)).setText(phone);
		form.findViewById(R.id.change_submit).performClick();
		TestBackend.settle();
	}

	@Test
	public void redeemingTakesThePointsOff() throws Exception {
		// The map is the backend's live user row. The test reads points from it, and the `finally`
		// block writes 120 back for later tests.
		Map<String, Object> wangli = TestBackend.backend().find("users", "loginid", "wangli");
		try {
			JiFenChangeActivity form = redeemForm("wangli", 1);
			fill(form, "王丽", "幸福路 8 号", "13800000001");
			assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
			assertTrue(form.isFinishing());
			// The points drop from the 120 restored below to 40, so this redemption costs 80.
			assertEquals("40", String.valueOf(wangli.get("jifen")));
			// The newest order for uid `"1"` is the last row and names the goods redeemed.
			List<Map<String, Object>> orders = TestBackend.backend().select("integralls", "uid", "1");
			assertEquals("保温水杯", orders.get(orders.size() - 1).get("cname"));
		} finally {
			wangli.put("jifen", "120");
		}
	}

	@Test
	public void aRefusedOrLostRedemptionIsReportedAndTheFormStays() throws Exception {
		JiFenChangeActivity form = redeemForm("chengang", 2);
		LeBaoBeiApp app = (LeBaoBeiApp) form.getApplication();
		String token = app.getPassword();
		// The password serves as the request token. An expired one makes the server refuse.
		app.setPassword("expired");
		fill(form, "陈刚", "幸福路 8 号", "17800000004");
		assertEquals("兑换失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		app.setPassword(token);
		int shown = ShadowToast.shownToastCount();
		String port = System.getProperty("http.proxyPort");
		// Binding to port 0 and closing at once yields a port with no listener. Pointing
		// `http.proxyPort` at it makes the request fail to connect. The old value is restored in
		// `finally`.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			fill(form, "陈刚", "幸福路 8 号", "14700000004");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals("兑换失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void refusesTooFewPointsAndAnIncompleteAddress() throws Exception {
		// Position 0 costs more than the 30 points this account holds.
		JiFenChangeActivity form = redeemForm("chengang", 0);
		fill(form, "陈刚", "幸福路 8 号", "13800000004");
		assertEquals("您的爱心豆不足，请充值！", ShadowToast.getTextOfLatestToast());

		form = redeemForm("chengang", 2);
		fill(form, "", "幸福路 8 号", "13800000004");
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		// A seven-digit number is rejected as badly formatted.
		fill(form, "陈刚", "幸福路 8 号", "1380000");
		assertEquals("号码格式不正确！", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// None of the rejected attempts changed the stored points.
		assertEquals("30", String.valueOf(TestBackend.backend().find("users", "loginid", "chengang").get("jifen")));
	}
}
