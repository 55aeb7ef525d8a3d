/*
 * Follows a repair request from the list through the submit form and back again. It counts the
 * rows and checks the seeded last row. It then submits a request with one picture and resumes the
 * list. Finally it checks the new first row, that the backend file holds the exact bytes written,
 * and that the local database cache grew by one.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.Repiar;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.uploadpic.Bimp;
import com.Norvidor.Teach.utils.Base64Util;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RepiarActivityTest {

	@Test
	public void aSubmittedRepairWithItsPictureShowsInTheList() throws Exception {
		ActivityController<RepiarActivity> controller = Robolectric.buildActivity(RepiarActivity.class);
		LeBaoBeiApp app = (LeBaoBeiApp) controller.get().getApplication();
		TestBackend.signIn(app, "lina", "123456");
		RepiarActivity list = controller.setup().get();
		TestBackend.settle();
		ListView rows = (ListView) list.findViewById(R.id.listview_repiar);
		int before = rows.getAdapter().getCount();
		// The last row is the seeded air conditioner, whose grid holds two images.
		View aircon = rows.getAdapter().getView(before - 1, null, rows);
		assertEquals("空调KFR-35GW", ((TextView) aircon.findViewById(R.id.repiartitle)).getText().toString());
		assertEquals(2, ((GridView) aircon.findViewById(R.id.image_gridview)).getAdapter().getCount());

		list.findViewById(R.id.repiar_in).performClick();
		RepiarSubmitActivity submit = Robolectric.buildActivity(RepiarSubmitActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) submit.findViewById(R.id.repiar_title)).setText("投影仪");
		((EditText) submit.findViewById(R.id.repiar_xinghao)).setText("EB-X05");
		((EditText) submit.findViewById(R.id.repiar_intro)).setText("开机无画面");
		submit.addPicture(null);
		// An 8×8 PNG written to the cache dir stands in for a picked photo. Its path goes into the
		// static `Bimp.drr` list that the form reads.
		File picture = new File(submit.getCacheDir(), "broken.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Bimp.drr.add(picture.getPath());
		Intent picker = shadowOf(submit).getNextStartedActivity();
		// Answers the picker with code 3 and no data intent.
		shadowOf(submit).receiveResult(picker, 3, null);
		submit.send(null);
		TestBackend.settle();
		assertTrue(submit.isFinishing());

		// Pausing and resuming makes the list load again. The new request then appears at position
		// 0.
		controller.pause().resume();
		TestBackend.settle();
		assertEquals(before + 1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		// Title and model are shown concatenated with no separator.
		assertEquals("投影仪EB-X05", ((TextView) row.findViewById(R.id.repiartitle)).getText().toString());
		assertEquals("李娜", ((TextView) row.findViewById(R.id.username)).getText().toString());
		// A single picture is shown in `single_image` rather than a grid.
		assertEquals(View.VISIBLE, row.findViewById(R.id.single_image).getVisibility());
		Repiar shown = (Repiar) rows.getAdapter().getItem(0);
		// `imgurl` is Base64-encoded. Decoding it gives the backend path of the uploaded file.
		byte[] stored = TestBackend.backend().file(Base64Util.decodeBase64Img(shown.getImgurl()));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), stored);

		// The cache keeps one row per request for this user, so its size is `before + 1`.
		List<Repiar> cached = app.db.findAll(Selector.from(Repiar.class).where(WhereBuilder.b("uid", "=", app.getUid())));
		assertEquals(before + 1, cached.size());
	}
}
