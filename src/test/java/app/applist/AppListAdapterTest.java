/*
 * Checks that filtering maps visible positions to the matching entries, that an empty query shows
 * every entry again, and that replacing the items drops an active filter.
 */
package app.applist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListAdapterTest {

	@Test
	public void filterMapsVisiblePositionsAndResets() {
		AppListAdapter adapter = new AppListAdapter();
		adapter.setItems(List.of(new AppEntry(1, "Alpha", "a"), new AppEntry(2, "beta", "b"), new AppEntry(3, "GAMMA", "g")));

		adapter.applyFilter("MA");
		assertEquals(1, adapter.getCount());
		assertEquals(3, adapter.getItemId(0));

		adapter.applyFilter("zz");
		assertEquals(0, adapter.getCount());

		adapter.applyFilter("");
		assertEquals(3, adapter.getCount());
		assertEquals("beta", adapter.getItem(1).label);

		adapter.applyFilter("et");
		// Delta does not contain et, so position 0 exists only if setItems drops the filter.
		adapter.setItems(List.of(new AppEntry(4, "Delta", "d")));
		assertEquals("d", adapter.getItem(0).packageName);
	}
}
