/*
 * Opens the image viewer with three URLs and start index 1. It checks the pager's page count, its
 * current page and the one-based `n/total` label before and after a page change.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.Norvidor.Teach.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

	@Test
	public void pagesThroughTheImagesFromTheIndex() {
		String[] urls = { "http://files.school.example/upload/a.png", "http://files.school.example/upload/b.png",
				"http://files.school.example/upload/c.png" };
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class).putExtra("photoUrl", urls)
				.putExtra("index", 1);
		ShowImageActivity activity = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.showimage_pager);
		TextView index = (TextView) activity.findViewById(R.id.showimage_index);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", index.getText().toString());
		// The label follows the pager when the page changes.
		pager.setCurrentItem(2);
		assertEquals("3/3", index.getText().toString());
	}
}
