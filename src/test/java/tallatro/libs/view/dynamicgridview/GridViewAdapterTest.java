/*
 * Checks that GridViewAdapter gives each item a stable id, its position in the first list, and
 * keeps that id with the item through swapItems, reshuffle and setItems. Positions outside the
 * list and items the adapter has never seen get INVALID_ID.
 */
package tallatro.libs.view.dynamicgridview;

import static org.junit.Assert.*;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridViewAdapterTest {

	/**
	 * Overrides manageDragDrop only so the adapter can be built, returning the view unchanged.
	 */
	private static class Adapter extends GridViewAdapter<String> {
		Adapter(List<String> items) {
			super(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, items);
		}

		@Override
		public View manageDragDrop(View v) {
			return v;
		}
	}

	private static List<String> list(String... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	private static void assertIds(Adapter adapter, long... ids) {
		for (int i = 0; i < ids.length; i++) {
			assertEquals("id at " + i, ids[i], adapter.getItemId(i));
		}
	}

	@Test
	public void idsFollowTheirItemsWhenTheyMove() {
		Adapter adapter = new Adapter(list("a", "b", "c", "d"));
		// Ids start as the original positions 0 to 3, and a swap carries each id along with its
		// item.
		adapter.swapItems(0, 2);
		assertEquals(list("c", "b", "a", "d"), adapter.getItems());
		assertIds(adapter, 2, 1, 0, 3);

		// "c" leaves index 0 first, so index 2 is counted in [b, a, d].
		adapter.reshuffle(0, 2);
		assertEquals(list("b", "a", "c", "d"), adapter.getItems());
		assertIds(adapter, 1, 0, 2, 3);
	}

	@Test
	public void positionsOutOfRangeAndUnknownItemsHaveNoId() {
		Adapter adapter = new Adapter(list("a", "b", "c"));
		// Positions below 0 or at the count or above have no item, so they return INVALID_ID.
		assertEquals(adapter.INVALID_ID, adapter.getItemId(-1));
		assertEquals(adapter.INVALID_ID, adapter.getItemId(3));

		// setItems keeps the ids of items already known, c with 2 and a with 0, while the new x
		// has none.
		adapter.setItems(list("c", "x", "a"));
		assertEquals(3, adapter.getCount());
		assertIds(adapter, 2, adapter.INVALID_ID, 0);
	}
}
