/*
 * Exercises each joke action on the rows of the image list and in the detail screen, then checks
 * three places: the screen, ApiServer's data and the local database. Rows are built through the
 * list's adapter rather than found on screen, and the detail screen is built from the intent that
 * a row tap starts. QQ and Weibo accounts are set on static classes, so they are cleared after
 * every test. Comments are added straight to ApiServer under its class lock.
 */
package com.obdeno.leha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.db.LeHaDB;
import com.obdeno.stubs.ApiServer;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

import java.util.Arrays;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Like/dislike, collect, share, detail, comment; all from the image list (jokes 26, 25, …). */
public class JokeActionsTest extends AppTestBase {

	/**
	 * Opened and closed around each read by local.
	 */
	private final LeHaDB db = new LeHaDB(RuntimeEnvironment.getApplication());

	@After
	public void signOut() {
		// These accounts are static, so they are cleared so that no test inherits another's
		// sign-in.
		Tencent.setAccount(null, null, 0, null, null, null);
		Weibo.setAccount(null, null, 0);
	}

	@Test
	public void likeOrDislikeOnceInListAndDetail() {
		ActivityController<MainActivity> main = openMain();
		View row = row(main.get(), 0); // joke 26: 19 good, 6 bad
		row.findViewById(R.id.item_imgGood).performClick();
		// The count on the row rises at once, while the server's count and the kept status arrive
		// later and are polled.
		assertEquals("亲,感谢哦！", ShadowToast.getTextOfLatestToast());
		assertEquals("(20)", text(row, R.id.item_imgGoodText));
		// Nobody is logged in, so the status is read under user "0"; "1" marks a like and, below,
		// "0" marks a dislike.
		waitFor(() -> server("26").goodPost == 20 && "1".equals(local(d -> d.searchGoodBad("26", "0"))));
		row.findViewById(R.id.item_imgBad).performClick();
		// One vote per joke: the other button is refused.
		assertEquals("亲，您已经评论过了哦!", ShadowToast.getTextOfLatestToast());

		JokeDetailActivity detail = openDetail(main.get(), 1); // joke 25: 6 good, 10 bad
		detail.findViewById(R.id.detail_jokeBad).performClick();
		assertEquals("(11)", text(detail, R.id.detail_jokeBadText));
		waitFor(() -> server("25").badPost == 11 && "0".equals(local(d -> d.searchGoodBad("25", "0"))));
		detail.findViewById(R.id.detail_jokeGood).performClick();
		// The detail screen refuses a second vote as the list does, with its own toast.
		assertEquals("亲，您已经评过了哦！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectWhenLoggedIn() {
		ActivityController<MainActivity> main = openMain();
		row(main.get(), 0).findViewById(R.id.item_imgCollect).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		loginAs("1", "xiaoming"); // back from the login screen: the menu reads the counts
		// A pause and resume makes the menu reload the counts; waiting for them to arrive keeps
		// their answer from overwriting the increase checked below.
		main.pause().resume();
		waitFor(() -> "2".equals(MyApplication.userInfo.getCollectNum()));
		View collect = row(main.get(), 0).findViewById(R.id.item_imgCollect);
		collect.performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The button is shown selected once the server has accepted the collect.
		assertTrue(collect.isSelected());
		assertEquals(Constant.U_J_STATUS_2, local(d -> d.searchIsCollect("26", "1")));
		// Called for its effect on MyApplication.userInfo, which it loads from the database for
		// user "1": 2 before plus the new collect gives 3.
		local(d -> d.searchUserJokeNum("1"));
		assertEquals("3", MyApplication.userInfo.getCollectNum());

		synchronized (ApiServer.class) { // joke 25 was collected on another phone
			ApiServer.Stow s = new ApiServer.Stow();
			s.userId = "1";
			s.jokeId = "25";
			ApiServer.stows.add(s);
		}
		JokeDetailActivity detail = openDetail(main.get(), 1);
		detail.findViewById(R.id.detail_jokeCollect).performClick();
		waitFor(() -> "已经收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(detail.findViewById(R.id.detail_jokeCollect).isSelected());
		detail.findViewById(R.id.detail_jokeCollect).performClick();
		// No wait is needed: once a joke is known to be collected, the detail answers the next tap
		// locally.
		assertEquals("亲，您已经收藏了哦!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareToQqSinaAndSms() {
		ActivityController<MainActivity> main = openMain();
		View share = row(main.get(), 0).findViewById(R.id.item_imgShare);
		// The QQ account is set before sharing, so the QQ share goes through without a sign-in
		// step.
		Tencent.setAccount("qq1", "qqtoken", 3600, "小明", "http://q.example/f.png", "男");
		// The share menu's items are 0 Weibo, 1 QQ and 2 SMS.
		choose(share, 1);
		waitFor(() -> Tencent.lastShare != null);
		assertEquals("迷路的蚂蚁", Tencent.lastShare.getString("title"));
		assertEquals("http://jokes.example/a/gaoxiaotupian/26.html", Tencent.lastShare.getString("targetUrl"));

		ApiServer.WeiboAccount weibo = ApiServer.addWeiboAccount("55", "wbtoken", "小明", "m", "");
		choose(share, 0); // Weibo sign-in refused: nothing is posted
		// Waits out the refused sign-in, so its callbacks have run before the account is set.
		idle(300);
		Weibo.setAccount("55", "wbtoken", 86400);
		choose(share, 0);
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (ApiServer.class) {
			// The Weibo status posted is the joke's title alone.
			assertEquals("[迷路的蚂蚁]", weibo.statuses.toString());
		}

		choose(share, 2);
		Intent sms = nextStarted(main.get());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("迷路的蚂蚁", sms.getStringExtra("sms_body"));
	}

	@Test
	public void detailShowsJokeAuthorCommentsAndMovesOn() {
		// Each comment goes to the front of ApiServer's list, so the one added last is listed
		// first.
		comment("laowang", "蚂蚁找到家了吗");
		comment("xiaoming", "哈哈");
		JokeDetailActivity detail = openDetail(openMain().get(), 0);
		assertEquals("迷路的蚂蚁", text(detail, R.id.detail_jokeTitle));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.detail_jokeWebView))
				.getLastLoadDataWithBaseURL().data.contains("/uploads/allimg/26.png"));
		// The author's name and face are loaded after the screen opens, so they are polled.
		waitFor(() -> "xiaohong".equals(text(detail, R.id.detail_jokeName)));
		Drawable[] face = new Drawable[1]; // the author's 48x32 face, not the square placeholder
		// 48x32 passes because 48 * 2 = 96 = 32 * 3, while a square drawable cannot match.
		waitFor(() -> (face[0] = ((ImageView) detail.findViewById(R.id.detail_jokeIcon)).getDrawable())
				.getIntrinsicWidth() * 2 == face[0].getIntrinsicHeight() * 3);
		waitFor(() -> "[哈哈, 蚂蚁找到家了吗]".equals(comments(detail)));

		// Joke 26 is the first in the list, so there is no joke before it.
		detail.findViewById(R.id.detail_jokeLast).performClick();
		idle(0);
		assertEquals("没有数据啦，亲", ShadowToast.getTextOfLatestToast());
		// Next moves to joke 25 and loads its author and its comments, of which it has none.
		detail.findViewById(R.id.detail_jokeNext).performClick();
		idle(0);
		assertEquals("发呆的兔子", text(detail, R.id.detail_jokeTitle));
		waitFor(() -> "xiaoming".equals(text(detail, R.id.detail_jokeName)) && "[]".equals(comments(detail)));
		// Tapping the face opens UserActivity for the author's mid, here "1".
		detail.findViewById(R.id.detail_jokeIcon).performClick();
		Intent author = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("1", author.getStringExtra("mid"));
	}

	@Test
	public void commentRefusesEmptyTextThenSendsAndDetailReloads() {
		loginAs("1", "xiaoming");
		JokeDetailActivity detail = openDetail(openMain().get(), 0);
		// Waiting for the menu's counts first means the comment count checked later starts from a
		// known value.
		waitFor(() -> "2".equals(MyApplication.userInfo.getCollectNum())); // the menu's counts
		detail.findViewById(R.id.detail_jokeTvComment).performClick();
		// The comment screen is started for a result, and that request carries the joke.
		ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
		CommentJokeActivity comment = Robolectric.buildActivity(CommentJokeActivity.class, asked.intent).setup().get();
		EditText content = comment.findViewById(R.id.comment_joke_content);
		// Text of only spaces counts as empty.
		content.setText("   ");
		comment.findViewById(R.id.top_viewRightLv).performClick();
		assertEquals("请先填评论内容", ShadowToast.getTextOfLatestToast());
		content.setText("这只蚂蚁是我");
		comment.findViewById(R.id.top_viewRightLv).performClick();
		waitFor(comment::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		synchronized (ApiServer.class) {
			ApiServer.Comment sent = ApiServer.comments.get(0);
			// One string carries the joke id, the text, the user's mid and the user's name of the
			// comment the server received.
			assertEquals("26|这只蚂蚁是我|1|xiaoming", sent.aid + "|" + sent.msg + "|" + sent.mid + "|" + sent.userName);
		}
		local(d -> d.searchUserJokeNum("1"));
		assertEquals("1", MyApplication.userInfo.getCommentNum());
		// Handing the result back to the detail makes it reload the comments, which now include
		// the new one.
		shadowOf(detail).receiveResult(asked.intent, shadowOf(comment).getResultCode(), null);
		waitFor(() -> "[这只蚂蚁是我]".equals(comments(detail)));
	}

	private ActivityController<MainActivity> openMain() {
		ActivityController<MainActivity> main = startMain();
		// The list exists and holds its first page of 10 before any test touches it.
		waitFor(() -> list(main.get()) != null && rows(list(main.get())).getCount() == 10);
		return main;
	}

	private static ListView list(Activity screen) {
		return screen.findViewById(screen instanceof MainActivity ? R.id.xListView_layout : R.id.detail_jokeListView);
	}

	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(MainActivity main, int index) {
		// Builds a fresh view for the row from the adapter; its buttons act on that joke just as
		// the on-screen row would.
		return rows(list(main)).getView(index, null, list(main));
	}

	/** Taps the row, as the user does, and opens the detail it asks for. */
	private static JokeDetailActivity openDetail(MainActivity main, int index) {
		// The header takes position 0, so joke index i is list position i + 1.
		list(main).performItemClick(row(main, index), index + 1, index + 1);
		return Robolectric.buildActivity(JokeDetailActivity.class, nextStarted(main)).setup().get();
	}

	private static void choose(View share, int item) {
		share.performClick();
		// Clicks an entry of the last AlertDialog shown, which is the share menu the tap just
		// opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static String comments(JokeDetailActivity detail) {
		// The wrapped adapter's count leaves out the header and footer rows.
		String[] texts = new String[rows(list(detail)).getCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = text(rows(list(detail)).getView(i, null, list(detail)), R.id.joke_commen_itemContent);
		}
		return Arrays.toString(texts);
	}

	private static void comment(String name, String msg) {
		synchronized (ApiServer.class) {
			ApiServer.Comment c = new ApiServer.Comment();
			// The comment id is derived from its text, so each seeded comment has a distinct id.
			c.id = "c" + msg;
			c.aid = "26";
			c.mid = ApiServer.userNamed(name).id;
			c.userName = name;
			c.dtime = "1400100000";
			c.msg = msg;
			ApiServer.comments.add(0, c);
		}
	}

	private static String text(Object in, int id) {
		View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static ApiServer.Joke server(String id) {
		synchronized (ApiServer.class) {
			return ApiServer.joke(id);
		}
	}

	/** Reads the local database. */
	private <T> T local(Function<LeHaDB, T> read) {
		db.open();
		T t = read.apply(db);
		db.close();
		return t;
	}
}
