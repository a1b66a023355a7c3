/*
 * Lays out an ExpandableListView fed by MyExpandableListAdapter inside a plain activity. It checks
 * that both groups start expanded, that the child of the language group uses the flag row, and
 * that the children of the other group use the plain text row.
 */
package com.ralrinor.personallistening.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;

import com.ralrinor.personallistening.Hosted;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.model.Group;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class MyExpandableListAdapterTest extends Hosted {

	@Test
	public void groupsOpenWithTheirChildrenAndTheLanguageGroupShowsFlagRows() {
		app.getLanguageCaption(app.getSharedPreferences("ListenWiFi", 0));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<Group> groups = new ArrayList<>();
		// Each inner array is a group title followed by its child titles, giving 2 groups with 1
		// and 2 children.
		String[][] titles = { { "Select Language", "English" }, { "Legal", "Help", "Terms" } };
		for (String[] t : titles) {
			Group group = new Group(t[0]);
			for (int i = 1; i < t.length; i++)
				group.getChildList().add(new Group(t[i]));
			groups.add(group);
		}
		ExpandableListView list = new ExpandableListView(activity);
		list.setAdapter(new MyExpandableListAdapter(activity, groups));
		// The list is measured and laid out several times at a fixed 480 by 2000 so that rows
		// added when the groups expand are laid out too.
		for (int pass = 0; pass < 3; pass++) {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 2000);
		}
		// There are 5 rows in this order: group 0, its one child, group 1 and its two children;
		// this order fixes the child indexes used below.
		assertEquals(5, list.getChildCount());
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		assertEquals("Select Language", ((CheckedTextView) list.getChildAt(0)).getText().toString());
		assertEquals("Legal", ((CheckedTextView) list.getChildAt(2)).getText().toString());
		// Row 1 is the only child of the language group, so it shows the image layout and hides
		// the text one.
		View flagRow = list.getChildAt(1);
		assertEquals(View.VISIBLE, flagRow.findViewById(R.id.llItemWithImage).getVisibility());
		assertEquals(View.GONE, flagRow.findViewById(R.id.llItem).getVisibility());
		assertEquals("English", text(flagRow, R.id.tvLanguageName));
		String[] plain = { "Help", "Terms" };
		for (int i = 0; i < 2; i++) {
			// Rows 3 and 4 are the children of the second group, in the order they were added.
			View row = list.getChildAt(3 + i);
			assertEquals(View.GONE, row.findViewById(R.id.llItemWithImage).getVisibility());
			assertEquals(View.VISIBLE, row.findViewById(R.id.llItem).getVisibility());
			assertEquals(plain[i], text(row, R.id.tv_cat_child));
		}
	}
}
