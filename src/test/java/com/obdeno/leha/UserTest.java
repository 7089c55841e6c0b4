/*
 * Robolectric tests of UserActivity, an author's page, and UserInfoActivity, the signed-in user's
 * profile, run against the ApiServer state. The first adds collections for user 2 under the server
 * lock and then walks the published, collected and commented tabs, checking their row counts, the
 * load-more footer and a click into JokeDetailActivity. The second logs in, stores a setting and
 * two count rows, and then checks what the profile's exit button clears and what it keeps.
 */
package com.obdeno.leha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.db.LeHaDB;
import com.obdeno.leha.entity.JokeInfo;
import com.obdeno.leha.tool.CommonSPUtils;
import com.obdeno.leha.tool.SPUtils;
import com.obdeno.stubs.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The author's page; the profile and logout. */
public class UserTest extends AppTestBase {

	private static int rows(UserActivity a) {
		ListAdapter ad = a.xListView.getAdapter();
		// The adapter also counts the header and footer views, so both are taken off to leave only
		// data rows.
		return ad.getCount() - a.xListView.getHeaderViewsCount() - a.xListView.getFooterViewsCount();
	}

	private static String title(UserActivity a, int row) {
		// Data row r sits at adapter position r + 1, behind the single header.
		return ((JokeInfo) a.xListView.getAdapter().getItem(row + 1)).getTitle();
	}

	private static View footer(UserActivity a) {
		ListAdapter ad = a.xListView.getAdapter();
		// The footer is the adapter's last position, and its load-more text view is found inside
		// it.
		return ad.getView(ad.getCount() - 1, null, a.xListView).findViewById(R.id.xlistview_footer_text);
	}

	/** The image view shows a loaded bitmap, not its placeholder resource. */
	private static boolean showsLoadedImage(ImageView v) {
		// Turns true once the drawable shown was not made from the ic_launcher placeholder, that
		// is, once the loaded face is in.
		return shadowOf(v.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher;
	}

	@Test
	public void authorPageShowsNameFaceAndPagesThroughItsTabs() {
		// The server's threads read stows too, so the list is changed under its lock.
		synchronized (ApiServer.class) {
			for (int i = 1; i <= 22; i++) {
				ApiServer.Stow s = new ApiServer.Stow();
				s.userId = "2";
				s.jokeId = String.valueOf(i);
				s.addtime = "1400200000";
				// These are appended behind the newest-first seed rows, so they sort oldest. The
				// server drops repeated joke ids, so the collected tab totals 22 rows, paged as
				// 10, 20 and 22 below.
				ApiServer.stows.add(s);
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("mid", "2");
		UserActivity page = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
		TextView name = page.findViewById(R.id.userName);
		ImageView face = page.findViewById(R.id.userIcon);
		// opens on the published tab: one short page, no load-more
		waitFor(() -> rows(page) == 9);
		assertEquals("xiaohong", name.getText().toString());
		assertEquals("迷路的蚂蚁", title(page, 0));
		assertEquals("跳舞的鹦鹉", title(page, 1));
		assertTrue(page.findViewById(R.id.user_publishFr).isSelected());
		// Gone because 9 rows is less than the full page of 10 that the collected tab shows.
		assertEquals(View.GONE, footer(page).getVisibility());
		waitFor(() -> showsLoadedImage(face));

		page.findViewById(R.id.user_collectFr).performClick();
		// A tab switch reloads page 1: 10 rows make a full page, so the footer appears.
		waitFor(() -> rows(page) == 10);
		assertTrue(page.findViewById(R.id.user_collectFr).isSelected());
		assertEquals("造句", title(page, 0));
		assertEquals(View.VISIBLE, footer(page).getVisibility());
		footer(page).performClick();
		waitFor(() -> rows(page) == 20);
		assertEquals("手机", title(page, 11));
		// a full page: ready to load more again
		assertEquals("点击加载更多", ((TextView) footer(page)).getText().toString());
		footer(page).performClick();
		waitFor(() -> rows(page) == 22);
		// The third page brings only 2 rows, fewer than 10, so the footer hides.
		assertEquals(View.GONE, footer(page).getVisibility());

		page.findViewById(R.id.user_commentFr).performClick();
		waitFor(() -> rows(page) == 1);
		assertEquals("造句", title(page, 0));
		// back on collected: page 1 again, load-more on again
		page.findViewById(R.id.user_collectFr).performClick();
		waitFor(() -> rows(page) == 10);
		assertEquals(View.VISIBLE, footer(page).getVisibility());

		// Position 2 counts the header at 0, so this opens data row 1.
		page.xListView.performItemClick(null, 2, 0);
		Intent detail = nextStarted(page);
		assertEquals(JokeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("减肥", ((JokeInfo) detail.getSerializableExtra("joke")).getTitle());
	}

	@Test
	public void profileShowsTheLoginAndLogoutDropsTheLeavingUsersCountsKeepsSettings() {
		Context app = RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.l_userName)).setText("xiaoming");
		((EditText) login.findViewById(R.id.l_password)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> MyApplication.isLoginFlag);
		CommonSPUtils.setParam(app, "is_open", false);
		LeHaDB db = new LeHaDB(app);
		db.open();
		// Read back after logout: the row for 1 must be gone, and the one for 2 kept.
		db.savaUserJokeNum("9", "2", "1", "1");
		db.savaUserJokeNum("9", "0", "1", "2");
		db.close();

		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("xiaoming", ((TextView) profile.findViewById(R.id.user_infoName)).getText().toString());
		assertEquals("xiaoming@mail.example", ((TextView) profile.findViewById(R.id.user_infoEmail)).getText().toString());
		ImageView face = profile.findViewById(R.id.user_infoIcon);
		waitFor(() -> showsLoadedImage(face));

		profile.findViewById(R.id.user_infoExit).performClick();
		assertTrue(profile.isFinishing());
		// Asserted with no wait, so logout's effects must happen during the click.
		assertFalse(MyApplication.isLoginFlag);
		assertEquals("none", SPUtils.getParam(app, "mid", "none"));
		assertEquals("none", SPUtils.getParam(app, "uname", "none"));
		// The default passed is true, so reading false means logout stored autoLogin as false.
		assertFalse((Boolean) SPUtils.getParam(app, "autoLogin", true));
		// Also defaulted to true: reading false shows the setting stored before logout outlives
		// it.
		assertFalse((Boolean) CommonSPUtils.getParam(app, "is_open", true));
		db.open();
		assertFalse(db.searchUserJokeNum("1"));
		assertTrue(db.searchUserJokeNum("2"));
		db.close();
	}
}
