/*
 * Covers SetActivity (the push switch, cache size and clearing, and links to about and feedback)
 * and its version check, which starts DownLoadService. It also covers the feedback, about and
 * share-binding screens. The tests set ApiServer.app[0], the server's version code, under the stub
 * lock. The download posts its progress and result on notification 18, which waitForDownload polls
 * by ticker text. runDownLoadService skips other started services until it reaches
 * DownLoadService, then creates and starts it itself, because Robolectric only records started
 * services.
 */
package com.obdeno.leha;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.NotificationManager;
import android.content.*;
import android.net.Uri;
import android.widget.*;

import com.obdeno.leha.common.Constant;
import com.obdeno.leha.service.DownLoadService;
import com.obdeno.leha.tool.CommonSPUtils;
import com.obdeno.stubs.ApiServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** Settings (version check, apk download), feedback, about and share binding. */
public class SettingsTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The file DownLoadService saves to. The installer intent must point at this path.
	 */
	private final File apk = new File(Constant.SDCARDROOT + "leha/leha.apk");

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Notification download() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(18);
	}

	private void waitForDownload(String ticker) {
		waitFor(() -> download() != null && ticker.equals(String.valueOf(download().tickerText)));
	}

	/** Taps "check version", waits for the version dialog, taps its update button when asked to. */
	private static AlertDialog checkVersion(SetActivity s, boolean update) {
		// Reset first so that the wait sees only the dialog this tap opens.
		ShadowAlertDialog.reset();
		s.findViewById(R.id.set_versionRe).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (update) {
			d.getButton(BUTTON_POSITIVE).performClick();
			idle(0);
		}
		return d;
	}

	/** Runs DownLoadService as the update button starts it (after GetMsgService, started with the app). */
	private void runDownLoadService() {
		Intent service;
		do {
			service = shadowOf(app).getNextStartedService();
		} while (!DownLoadService.class.getName().equals(service.getComponent().getClassName()));
		// startCommand with no flags and start id 1, followed by an idle so that the posted work
		// runs.
		Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
		idle(0);
	}

	@Test
	public void settingsSwitchCacheRowsAndUpdateDownload() throws Exception {
		// A 2048-byte file in the cache folder makes the size row read 2KB.
		File cached = new File(Constant.SDCARDROOT + "leha/.cache/a.png");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[2048]);
		SetActivity s = Robolectric.buildActivity(SetActivity.class).setup().get();
		RadioGroup push = (RadioGroup) s.findViewById(R.id.set_pushToggle);
		assertEquals(R.id.set_pushToggleOpen, push.getCheckedRadioButtonId());
		assertEquals("1.0.0", text(s, R.id.set_versionText));
		waitFor(() -> "2KB".equals(text(s, R.id.set_cacheSize)));

		s.findViewById(R.id.set_pushToggleClose).performClick();
		assertEquals("关闭接收笑话", ShadowToast.getTextOfLatestToast());
		assertFalse((Boolean) CommonSPUtils.getParam(app, "is_open", true));
		// A second screen reads the stored switch, which shows that the choice persists.
		push = Robolectric.buildActivity(SetActivity.class).setup().get().findViewById(R.id.set_pushToggle);
		assertEquals(R.id.set_pushToggleClose, push.getCheckedRadioButtonId());

		s.findViewById(R.id.set_clearCacheRe).performClick();
		assertEquals("0", text(s, R.id.set_cacheSize));
		assertFalse(cached.exists());
		s.findViewById(R.id.set_aboutRe).performClick();
		assertEquals(AboutLehaActivity.class.getName(), nextStarted(s).getComponent().getClassName());
		s.findViewById(R.id.set_feedbackRe).performClick();
		assertEquals(FeedbackActivity.class.getName(), nextStarted(s).getComponent().getClassName());

		// the server has VerCode 2, the phone versionCode 1
		AlertDialog d = checkVersion(s, true);
		assertTrue(shadowOf(d).getMessage().toString().contains("发现新版本（2）"));
		assertEquals("1.0.0(需要更新)", text(s, R.id.set_versionText));
		runDownLoadService();
		// the download ends in the installer, and a notification that opens it again
		Intent[] install = new Intent[1];
		// Polled, because the installer starts only once the download has finished.
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(2048, apk.length());
		waitForDownload("乐哈 下载成功");
		Intent tap = shadowOf(download().contentIntent).getSavedIntent();
		// Tapping the success notification goes through NotificationActivity, which starts the
		// installer again for the same file.
		Activity n = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
		assertEquals(Uri.fromFile(apk), shadowOf(n).getNextStartedActivity().getData());
	}

	@Test
	public void newestVersionAndFailedDownload() throws Exception {
		SetActivity s = Robolectric.buildActivity(SetActivity.class).setup().get();
		synchronized (ApiServer.class) {
			// With equal version codes the dialog only reports the current version, and the row
			// stays unchanged.
			ApiServer.app[0] = "1";
		}
		assertEquals("当前已是最新版本 1.0.0", shadowOf(checkVersion(s, false)).getMessage().toString());
		assertEquals("1.0.0", text(s, R.id.set_versionText));

		// a new version whose apk is missing: the notification tells the failure
		synchronized (ApiServer.class) {
			ApiServer.app[0] = "2";
			// Without the apk on the server, the download ends in failure.
			ApiServer.files.remove("/app/leha.apk");
		}
		checkVersion(s, true);
		runDownLoadService();
		waitForDownload("乐哈 下载失败");
		// it still says so once the progress would have been shown, and tapping it installs nothing
		idle(1500);
		assertNotEquals(R.layout.notification_pro, download().contentView.getLayoutId());
		Intent tap = shadowOf(download().contentIntent).getSavedIntent();
		assertNull(shadowOf(Robolectric.buildActivity(NotificationActivity.class, tap).setup().get()).getNextStartedActivity());
	}

	@Test
	public void feedbackEmptyRefusedThenSent() {
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		f.findViewById(R.id.top_viewRightLv).performClick();
		assertEquals("请先填写内容", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.feedback_title)).setText("qq 10001");
		((EditText) f.findViewById(R.id.feedback_content)).setText(" 希望多些图片笑话 ");
		f.findViewById(R.id.top_viewRightLv).performClick();
		waitFor(f::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		synchronized (ApiServer.class) {
			// The content was sent trimmed of its surrounding spaces, and the title was sent as
			// typed.
			assertArrayEquals(new String[] { "qq 10001", "希望多些图片笑话" }, ApiServer.feedback.get(0));
		}
	}

	@Test
	public void aboutAndShareBindingShowTheirTexts() {
		Activity about = Robolectric.buildActivity(AboutLehaActivity.class).setup().get();
		assertEquals("关于乐哈", text(about, R.id.top_viewTitle));
		Activity binding = Robolectric.buildActivity(BindingShareActivity.class).setup().get();
		assertEquals("分享绑定", text(binding, R.id.top_viewTitle));
		// With no account bound, both rows show the unbound text.
		assertEquals("未绑定", text(binding, R.id.binding_shareSinaName));
		assertEquals("未绑定", text(binding, R.id.binding_shareQQName));
	}
}
