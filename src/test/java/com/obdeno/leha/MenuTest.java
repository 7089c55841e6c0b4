/*
 * Covers the side menu of MainActivity: section titles, rows that need a login, the settings and
 * login screens, back pressed twice to exit, and the per-user collected, commented and published
 * counts. The helpers click menu rows by position and read the section fragment's list. Rows 5, 6
 * and 7 are the collected, commented and published lists. Some tests change ApiServer's data or
 * cut the network and check that the counts and lists then come from the local database.
 */
package com.obdeno.leha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.db.LeHaDB;
import com.obdeno.leha.entity.UserInfo;
import com.obdeno.stubs.ApiServer;

import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The side menu behind MainActivity and my collected/commented/published lists. */
public class MenuTest extends AppTestBase {

	private MainActivity main;

	private void start() {
		main = startMain().get();
	}

	private ListView menu() {
		return main.findViewById(R.id.left_menu_listView);
	}

	private void menu(int row) {
		// Position and id are both the row; idle(0) runs the section change that the click posts.
		menu().performItemClick(null, row, row);
		idle(0);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The counts the rows collected, commented and published show. */
	private String counts() {
		String c = "";
		// Builds views for menu rows 5, 6 and 7 and joins their numbers with spaces, for example
		// "2 0 9".
		for (int row = 5; row < 8; row++) {
			c += ((TextView) menu().getAdapter().getView(row, null, menu()).findViewById(R.id.left_menu_item_num))
					.getText() + " ";
		}
		return c.trim();
	}

	private ListView list() {
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content);
		// These lists have no tabs, so the section fragment holds the list directly.
		return f.getView().findViewById(R.id.xListView_layout);
	}

	private List<String> rows() {
		return titles(list());
	}

	private TextView footer() {
		return list().findViewById(R.id.xlistview_footer_text);
	}

	private void waitRows(int n) {
		waitFor(() -> rows().size() == n);
	}

	@Test
	public void menuSwitchesSectionsAsksForLoginOpensScreensAndBackTwiceExits() {
		start();
		assertEquals("图片笑话", text(R.id.content_Title));
		menu(1);
		assertEquals("文字笑话", text(R.id.content_Title));
		menu(3);
		assertEquals("最热闹", text(R.id.content_Title));
		menu(4);
		// Row 4 needs a login, and refuses with a toast when nobody is logged in.
		assertEquals("您还没有登录哦", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.left_menuLoginRe).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.left_menu_setLv).performClick();
		assertEquals(SetActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		// The first back press only warns, and the activity keeps running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// An empty checkPermission allows every other check, including the reset in finally, while
		// checkExit turns the exit into an exception the test can catch.
		System.setSecurityManager(new SecurityManager() { // the second press exits: stop it there
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException();
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException exit) {
		} finally {
			// Removed even if the press did not exit, so later tests run without it.
			System.setSecurityManager(null);
		}
		// The activity is finishing, so finish was called before the exit was stopped.
		assertTrue(main.isFinishing());
	}

	@Test
	public void loggedInMenuShowsTheNameAndTheCountsKeptPerUser() {
		loginAs("1", "xiaoming");
		start();
		assertEquals("xiaoming", text(R.id.left_menuLogoTitle));
		waitFor(() -> counts().equals("2 0 9"));
		synchronized (ApiServer.class) {
			// With the server's collects cleared, the counts below can only come from what was
			// kept for user 1.
			ApiServer.stows.clear();
		}
		MyApplication.userInfo = new UserInfo();
		start(); // the kept counts, not the server's
		assertEquals("2 0 9", counts());
		loginAs("2", "xiaohong");
		start();
		// User 2 sees its own counts and not user 1's.
		waitFor(() -> counts().equals("0 1 9"));

		// counts that come after the screen has closed are kept for the user who asked
		loginAs("3", "laowang");
		// Holding the ApiServer lock while the screen is started and destroyed holds back the
		// server's answer until the screen is gone.
		synchronized (ApiServer.class) { // the server answers once the screen has closed
			startMain().pause().stop().destroy();
		}
		LeHaDB db = new LeHaDB(RuntimeEnvironment.getApplication());
		// Each round reloads user 3's kept counts from the database into MyApplication.userInfo,
		// then checks the comment count.
		waitFor(() -> {
			db.open();
			db.searchUserJokeNum("3");
			db.close();
			return "1".equals(MyApplication.userInfo.getCommentNum());
		});
	}

	@Test
	public void myListsNeedALoginAndShowTheUsersJokes() {
		synchronized (ApiServer.class) {
			// Twenty-one commented jokes, ids 3 to 23, for user 1: the commented list shows a
			// first page of 10 and then a full second page.
			for (int id = 3; id <= 23; id++) {
				ApiServer.Comment c = new ApiServer.Comment();
				c.aid = String.valueOf(id);
				c.mid = "1";
				ApiServer.comments.add(c);
			}
		}
		start();
		menu(5);
		assertEquals("您还没有登录哦", ShadowToast.getTextOfLatestToast());
		// A refused row leaves the current section in place.
		assertEquals("图片笑话", text(R.id.content_Title));
		loginAs("1", "xiaoming");
		menu(5);
		assertEquals("我收藏的", text(R.id.content_Title));
		waitRows(2);
		assertEquals("[会飞的猫, 减肥]", rows().toString());
		menu(6);
		waitRows(10);
		assertEquals("闹钟", rows().get(0));
		footer().performClick();
		waitRows(20);
		assertEquals("点击加载更多", footer().getText().toString());
		menu(7);
		waitRows(9);
		assertEquals("[发呆的兔子, 吃西瓜的小狗]", rows().subList(0, 2).toString());

		// commented jokes that come after another list was chosen are dropped
		menu().performItemClick(null, 6, 6);
		// Two rows are chosen in quick order, so the commented list's answer can arrive after the
		// published list is on screen.
		menu().performItemClick(null, 7, 7);
		waitRows(9);
		// Extra time is given so that late answers are delivered while the published list is
		// shown.
		idle(500);
	}

	@Test
	public void offlineMyListsReadTheirOwnTablesAndPage() {
		synchronized (ApiServer.class) {
			// Eleven more collects for user 1, joke ids 3 to 13; together with the two collects
			// user 1 starts with, that makes 13, a page of 10 and then 3.
			for (int id = 3; id <= 13; id++) {
				ApiServer.Stow s = new ApiServer.Stow();
				s.userId = "1";
				s.jokeId = String.valueOf(id);
				ApiServer.stows.add(s);
			}
		}
		loginAs("1", "xiaoming");
		start();
		menu(5);
		waitRows(10);
		footer().performClick();
		waitRows(13);
		menu(7);
		waitRows(9);
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu(6);
		// The commented list was never loaded in this test, so offline it shows nothing, and it
		// shows that at once.
		assertEquals(0, rows().size());
		menu(7);
		assertEquals(9, rows().size());
		menu(5);
		assertEquals(10, rows().size());
		footer().performClick();
		idle(0);
		// The 13 kept collects plus the header and footer rows make 15.
		assertEquals(13 + 2, list().getCount());
		assertEquals("点击加载更多", footer().getText().toString());
	}
}
