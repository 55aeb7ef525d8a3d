/*
 * Signs in the seeded teacher, opens the allergy screen and waits for its HTTP replies. It then
 * checks the class title, every row in order, and that the empty view is hidden.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllergyActivityTest {

	@Test
	public void listsTheAllergicChildrenOfTheClass() throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), "lina", "123456");
		AllergyActivity allergy = Robolectric.buildActivity(AllergyActivity.class).setup().get();
		TestBackend.settle();
		// The title is the class name followed by "过敏名单".
		assertEquals("小一班过敏名单", ((TextView) allergy.findViewById(R.id.allergy_class)).getText().toString());
		ListView list = (ListView) allergy.findViewById(R.id.allergy_list);
		StringBuilder rows = new StringBuilder();
		// Rows come straight from the adapter, so every row is checked whether or not it is laid
		// out on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.allergy_name)).getText()).append(':')
					.append(((TextView) row.findViewById(R.id.allergy_content)).getText()).append(';');
		}
		assertEquals("赵天天:花生过敏;周乐乐:芒果过敏;", rows.toString());
		// With rows present, the empty view must be GONE.
		assertEquals(View.GONE, allergy.findViewById(R.id.allergy_empty).getVisibility());
	}
}
