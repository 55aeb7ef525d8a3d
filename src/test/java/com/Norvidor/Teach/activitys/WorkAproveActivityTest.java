/*
 * These tests walk the leave-approval screens one at a time. open() signs in, builds the
 * AprovedActivity hub, clicks a tile and builds the WorkAproveActivity it started. next() turns
 * any activity's next started intent into the following screen and settles backend calls. One flow
 * spans three sign-ins: an application is submitted, approved by another user, and then viewed and
 * deleted by the applicant. The other tests cover the form's validation toasts, a failed
 * pull-to-refresh, and the approval list fragment surviving recreation.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.fragments.AproveManageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Calendar;

import in.srain.cube.views.ptr.PtrFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class WorkAproveActivityTest {

	/** The approvals hub as the home page opens it, signed in as loginid; tile opens WorkAproveActivity. */
	private static WorkAproveActivity open(String loginid, int tile) throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), loginid, "123456");
		AprovedActivity hub = Robolectric.buildActivity(AprovedActivity.class).setup().get();
		hub.findViewById(tile).performClick();
		return next(hub, WorkAproveActivity.class);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue of the from activity, so each
		// started screen is consumed only once.
		T a = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
		TestBackend.settle();
		return a;
	}

	/** Picks a row of the department or people popup the form has just shown. */
	private static void pick(int position) {
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, position, 0);
	}

	private static TextView text(Object a, int id) {
		// This works for a list row View or an Activity alike, since both look the id up. Any
		// other object fails the cast.
		return (TextView) (a instanceof View ? ((View) a).findViewById(id) : ((Activity) a).findViewById(id));
	}

	@Test
	public void anApplicationIsApprovedThenDeletedByItsApplicant() throws Exception {
		// The applicant fills an annual-leave form, takes the first department and the first
		// person, and submits. On success the form finishes.
		WorkAproveActivity types = open("zhangmin", R.id.workaprove);
		types.findViewById(R.id.yearapply).performClick();
		VariousApplyActivity form = next(types, VariousApplyActivity.class);
		form.findViewById(R.id.aprove_section).performClick();
		pick(0);
		form.findViewById(R.id.aprove_peaple).performClick();
		pick(0);
		text(form, R.id.aprove_reason1).setText("回老家");
		form.findViewById(R.id.aprove_agree).performClick();
		TestBackend.settle();
		assertTrue(form.isFinishing());

		// The approver's waiting list is counted before any approval, so the drop can be checked
		// afterwards.
		WorkAproveActivity waiting = open("wangli", R.id.changeaprove);
		ListView rows = (ListView) waiting.findViewById(R.id.lv_myaprove);
		int before = rows.getAdapter().getCount();
		rows.performItemClick(null, 0, 0);
		// Peeking leaves the intent queued for next() while keeping it, so the result can be
		// delivered back to this screen later.
		Intent request = shadowOf(waiting).peekNextStartedActivity();
		VariousApplyActivity approve = next(waiting, VariousApplyActivity.class);
		assertEquals("年假申请", text(rows.getAdapter().getView(0, null, rows), R.id.tv_myapprove_title).getText().toString());
		assertEquals("回老家", text(approve, R.id.aprove_reason2).getText().toString());
		text(approve, R.id.aprove_opinion1).setText("同意");
		approve.findViewById(R.id.aprove_agree).performClick();
		TestBackend.settle();
		// Approving ends the form with result code 2. Handing that code back to the waiting screen
		// makes it reload, with one row fewer.
		assertEquals(2, shadowOf(approve).getResultCode());
		shadowOf(waiting).receiveResult(request, 2, null);
		TestBackend.settle();
		assertEquals(before - 1, rows.getAdapter().getCount());

		// The applicant's own list now marks the application approved, and the form shows the
		// approver's opinion as "name:opinion".
		WorkAproveActivity mine = open("zhangmin", R.id.myaprove);
		rows = (ListView) mine.findViewById(R.id.lv_myaprove);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("已审批", text(row, R.id.tv_myapprove_jindu).getText().toString());
		rows.performItemClick(null, 0, 0);
		assertEquals("王丽:同意", text(next(mine, VariousApplyActivity.class), R.id.aprove_opinion2).getText().toString());

		int count = rows.getAdapter().getCount();
		// The delete view belongs to a row built by getView, and its click handler still acts on
		// the adapter's data. Confirming the custom dialog removes one row.
		row.findViewById(R.id.tv_myapprove_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		TestBackend.settle();
		assertEquals(count - 1, rows.getAdapter().getCount());
	}

	@Test
	public void theFormRefusesPastDatesAnEndBeforeTheStartAndEmptyFields() throws Exception {
		WorkAproveActivity types = open("lina", R.id.workaprove);
		types.findViewById(R.id.goapply).performClick();
		// The title of the form the tile starts matches the tile's own text.
		assertEquals(text(types, R.id.goapply).getText().toString(), text(next(types, VariousApplyActivity.class), R.id.varioustitle).getText().toString());
		types.findViewById(R.id.thingapply).performClick();
		VariousApplyActivity form = next(types, VariousApplyActivity.class);
		// day is moved cumulatively by choose. -1 gives yesterday, which is refused. +3 gives
		// today+2 as the start. -1 gives today+1 as the end, which is before the start and
		// refused. +2 gives today+3, so the span reads one day.
		Calendar day = Calendar.getInstance();
		choose(form, R.id.ll_kstime, day, -1);
		assertEquals("输入的时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
		choose(form, R.id.ll_kstime, day, 3);
		choose(form, R.id.ll_jstime, day, -1);
		assertEquals("结束时间必须大于起始时间", ShadowToast.getTextOfLatestToast());

		// The validation order shown here: a person cannot be picked before a department, then the
		// reason is checked, then the day count (there is no valid end yet), then the receiver.
		form.findViewById(R.id.aprove_peaple).performClick();
		assertEquals("请先选择部门", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.aprove_agree).performClick();
		assertEquals("请假事由不能为空", ShadowToast.getTextOfLatestToast());
		text(form, R.id.aprove_reason1).setText("看病");
		form.findViewById(R.id.aprove_agree).performClick();
		assertEquals("请假天数必须大于0", ShadowToast.getTextOfLatestToast());
		choose(form, R.id.ll_jstime, day, 2);
		assertEquals("1天", text(form, R.id.aprove_alltime).getText().toString());
		form.findViewById(R.id.aprove_agree).performClick();
		assertEquals("接收人不能为空", ShadowToast.getTextOfLatestToast());
		// Every refused submit leaves the form open.
		assertFalse(form.isFinishing());
	}

	@Test
	public void aFailedPullEndsTheRefresh() throws Exception {
		WorkAproveActivity mine = open("zhangmin", R.id.myaprove);
		PtrFrameLayout ptr = (PtrFrameLayout) mine.findViewById(R.id.refreshtextframelayout);
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 takes a free port, and closing the socket leaves that port with no
		// listener. The proxy port is pointed at it for the pull and restored in finally.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			NoticeBoxTest.pull(ptr);
			TestBackend.settle();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The failed request must still end the refresh animation.
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void theApprovalListKeepsItsRowsWhenRecreated() {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// AproveManageFragment is hosted under a tag in a bare FragmentActivity. After recreate,
		// the tag finds the fragment in the new manager, and its list must still hold ten rows.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AproveManageFragment(1), "list").commitNow();
		host.recreate();
		Fragment list = host.get().getSupportFragmentManager().findFragmentByTag("list");
		assertEquals(10, ((ListView) list.getView().findViewById(R.id.aprovemanage_lv)).getAdapter().getCount());
	}

	/** Moves day by the given days and picks it in the date dialog of field. */
	private static void choose(VariousApplyActivity form, int field, Calendar day, int days) {
		// day is changed in place, so successive calls add up.
		day.add(Calendar.DAY_OF_MONTH, days);
		form.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, the same as DatePicker's, so no conversion is needed.
		dialog.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the positive click, such as a toast, run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
