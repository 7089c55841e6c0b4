/*
 * Checks the local database rules that the offline lists and the joke buttons rely on: pages of
 * one category and sort, newest first, and a per-user status for each joke. One test also runs two
 * upgrades in a row and passes if neither throws.
 */
package com.obdeno.leha;

import static org.junit.Assert.assertEquals;

import com.obdeno.leha.db.DBHelper;
import com.obdeno.leha.db.LeHaDB;
import com.obdeno.leha.entity.JokeInfo;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The local DB's rules the lists rest on: pages by category and sort, and a user's statuses. */
public class LeHaDBTest extends AppTestBase {

	private final LeHaDB db = new LeHaDB(RuntimeEnvironment.getApplication());

	private void save(int id, String typeId, String sort) {
		JokeInfo j = new JokeInfo();
		j.setId(String.valueOf(id));
		j.setTypeId(typeId);
		j.setSort(sort);
		// The publish date grows with the id, so a higher id is newer and comes first.
		j.setPubdate(String.valueOf(1400000000 + id));
		db.saveJokes(j);
	}

	private List<String> page(int page, String typeId, String sort) {
		return db.getJokesPage(page, 10, typeId, sort).stream().map(JokeInfo::getId).collect(Collectors.toList());
	}

	@Test
	public void pagesHoldOneCategoryAndSortNewestFirst() {
		db.open();
		// Twelve jokes in category "11", sort "1": page 1 starts with 21, page 2 holds the last
		// two, 11 and 10, and page 3 is empty.
		for (int id = 10; id < 22; id++) {
			save(id, "11", "1");
		}
		// A different sort in the same category, and a different category in the same sort, must
		// each stay off the pages above.
		save(30, "11", "2");
		save(40, "13", "1");
		assertEquals("21", page(1, "11", "1").get(0));
		assertEquals("[11, 10]", page(2, "11", "1").toString());
		assertEquals(0, page(3, "11", "1").size());
		assertEquals("[30]", page(1, "11", "2").toString());
	}

	@Test
	public void aDatabaseUpgradedOnceOpensAfterALaterUpgrade() {
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		// Upgrades from 5 to 6, then from 6 to 7, on the same database; the test has no asserts
		// and fails only if an exception is thrown.
		helper.onUpgrade(helper.getWritableDatabase(), 5, 6);
		helper.onUpgrade(helper.getWritableDatabase(), 6, 7);
		helper.close();
	}

	@Test
	public void likesAndCollectsAreKeptPerUserAndApart() {
		db.open();
		// The arguments are user, joke and status: user "1" likes joke 5 with status "1" and
		// collects joke 6 with status "2".
		db.saveJokeStatus("1", "5", "1");
		db.saveJokeStatus("1", "6", "2");
		assertEquals("1", db.searchGoodBad("5", "1"));
		// "-1" means no row: a like by user 1 is not seen for user 2, and not seen as a collect.
		assertEquals("-1", db.searchGoodBad("5", "2"));
		assertEquals("-1", db.searchIsCollect("5", "1"));
		assertEquals("2", db.searchIsCollect("6", "1"));
		db.close();
	}
}
