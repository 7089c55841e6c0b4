/*
 * Drives MainActivity's joke lists through the side menu, the tab strip and the load-more footer,
 * and compares the titles shown with ApiServer's data. The helpers find the visible fragment, or
 * its visible tab, and read its list. The offline test loads pages online first, then clears the
 * active network so that the same lists must come from the local database.
 */
package com.obdeno.leha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdeno.stubs.ApiServer;

import java.util.List;

import org.junit.Test;

/** The joke lists by category and the best/hottest lists, online and from the DB. */
public class BrowseTest extends AppTestBase {

	private MainActivity main;

	private void start() {
		main = startMain().get();
	}

	private void menu(int row) {
		ListView l = main.findViewById(R.id.left_menu_listView);
		// There is no row view; position and id are both the menu row, and idle(0) then runs the
		// fragment change that the click posts.
		l.performItemClick(null, row, row);
		idle(0);
	}

	/** The fragment of the section shown, or of its tab shown. */
	private Fragment shown() {
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content);
		// A section with tabs holds them as child fragments, and the visible tab is the one whose
		// user-visible hint is set; a section without tabs is returned itself.
		for (Fragment tab : f.getChildFragmentManager().getFragments()) {
			if (tab.getUserVisibleHint()) {
				return tab;
			}
		}
		return f;
	}

	private List<String> rows() {
		return titles(shown().getView().findViewById(R.id.xListView_layout));
	}

	private View footer() {
		return shown().getView().findViewById(R.id.xlistview_footer_text);
	}

	private void waitRows(int n) {
		waitFor(() -> rows().size() == n);
	}

	/** Loads the next page, a full one: the footer is ready for the next. */
	private void fullPage(int n) {
		footer().performClick();
		waitRows(n);
		// A page of 10 keeps the footer text ready for another tap, while a short page hides the
		// footer.
		assertEquals("点击加载更多", ((TextView) footer()).getText().toString());
	}

	@Test
	public void imageAndTextSectionsShowOneTabPerCategoryWithPaging() throws Exception {
		// Server data is changed under the ApiServer class lock, as every test in this suite does.
		synchronized (ApiServer.class) {
			// Adds 18 jokes, ids 30 to 47, all with category id "13".
			for (int id = 30; id < 48; id++) {
				ApiServer.addJoke(String.valueOf(id), "13", "1", "3", "1300000000", "段子" + id, "", "<p>段子</p>");
			}
		}
		start();
		waitRows(10);
		// the image section opens on its first tab, 最新: every category's image jokes, newest first
		assertEquals("[迷路的蚂蚁, 发呆的兔子]", rows().subList(0, 2).toString());
		// The second page holds only 2 jokes, so 12 rows in all and the footer is gone.
		footer().performClick();
		waitRows(12);
		assertEquals(View.GONE, footer().getVisibility());
		// the text section, tab 冷笑话 (tapped in the tab strip)
		menu(1);
		waitRows(10);
		// The indicator's first child holds one tab view per text category.
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(4, strip.getChildCount());
		assertEquals("冷笑话", ((TextView) strip.getChildAt(1)).getText());
		strip.getChildAt(1).performClick();
		idle(0);
		// A new tab loads its own first page of 10.
		waitRows(10);
		assertEquals("[手机, 做饭]", rows().subList(0, 2).toString());
		footer().performClick();
		waitRows(12);
		assertEquals("造句", rows().get(11));
		// tab 幽默段子: two full pages
		strip.getChildAt(3).performClick();
		idle(0);
		waitRows(10);
		fullPage(20);
	}

	@Test
	public void bestAndHottestListsPage() {
		start();
		menu(2);
		waitRows(10);
		assertEquals("[不想上班的熊猫, 做饭]", rows().subList(0, 2).toString());
		fullPage(20);
		footer().performClick();
		waitRows(26);
		assertEquals(View.GONE, footer().getVisibility());
		menu(3);
		waitRows(10);
		assertEquals("[加班, 迷路的蚂蚁]", rows().subList(0, 2).toString());
		fullPage(20);
	}

	@Test
	public void offlineListsReadThePagesKeptInTheDatabase() {
		start();
		waitRows(10);
		footer().performClick();
		waitRows(12);
		List<String> images = rows();
		menu(1);
		waitRows(10);
		List<String> texts = rows();
		// With no active network the app reads the jokes it kept in its database instead of asking
		// the server.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// tab 最新 reads every category's kept jokes of its section, newest first, page by page
		menu(0);
		waitRows(10);
		assertEquals(images.subList(0, 10), rows());
		footer().performClick();
		waitRows(12);
		assertEquals(images, rows());
		menu(1);
		waitRows(10);
		assertEquals(texts, rows());
		// Back to the image section, then the third tab is tapped.
		menu(0);
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(2).performClick();
		idle(0);
		waitRows(10);
		assertEquals("迷路的蚂蚁", rows().get(0));
		footer().performClick();
		waitRows(12);
		// the best and hottest lists page through the kept jokes to their end
		menu(2);
		waitRows(10);
		fullPage(20);
		footer().performClick();
		// No wait is needed: the offline read ends the list within the click, and the footer is
		// hidden at once.
		assertEquals(View.GONE, footer().getVisibility());
		menu(3);
		waitRows(10);
		fullPage(20);
		footer().performClick();
		assertEquals(View.GONE, footer().getVisibility());
	}
}
