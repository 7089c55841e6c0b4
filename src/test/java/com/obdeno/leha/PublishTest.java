/*
 * Drives PublishJokeActivity through its photo popup, the camera or gallery result, and the send
 * button, then reads what the ApiServer stub stored. open() logs in, resets the shared upload file
 * and the static image map, mounts external storage and registers MediaScanner as the media
 * provider. pick() taps the two buttons and returns the intent that was started. send() taps the
 * top-bar button and, when success is expected, waits for the screen to finish.
 */
package com.obdeno.leha;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.widget.*;

import com.obdeno.leha.tool.FileUtils;
import com.obdeno.stubs.ApiServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

/** Publishing a joke with a photo from the camera or the gallery. */
public class PublishTest extends AppTestBase {

	/** The media scanner, which Android asks to turn a camera's file:// output into content://. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * The file argument of the last call(). It is static so the test can read it after the
		 * activity asked for a content uri.
		 */
		static String file;

		/**
		 * Records the path and always answers with the same content uri under EXTRA_STREAM. The
		 * other provider methods return null or 0.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			file = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Opens the screen on a phone with an SD card whose app folder exists (as after any earlier use). */
	private PublishJokeActivity open(String mid, String title, String content) {
		loginAs(mid, "");
		// The previous upload file is deleted but its folder is kept, and imgHashMap is cleared,
		// so no picture from an earlier test reaches this one.
		File upload = new File(PublishJokeActivity.uploadImgPath);
		upload.delete();
		upload.getParentFile().mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PublishJokeActivity.imgHashMap.clear();
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		return type(Robolectric.buildActivity(PublishJokeActivity.class).setup().get(), title, content);
	}

	private static PublishJokeActivity type(PublishJokeActivity a, String title, String content) {
		((EditText) a.findViewById(R.id.push_jokeTitle)).setText(title);
		((EditText) a.findViewById(R.id.push_jokeContent)).setText(content);
		return a;
	}

	/** Taps the photo button, then the popup's camera or gallery button; returns the started intent. */
	private static Intent pick(PublishJokeActivity a, int button) {
		a.findViewById(R.id.push_jokeUploadImg).performClick();
		// The popup's buttons live in the window the activity holds, so they are looked up in its
		// content view.
		a.window.getContentView().findViewById(button).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static void send(PublishJokeActivity a, boolean done) {
		a.findViewById(R.id.top_viewRightLv).performClick();
		if (done) {
			// Success finishes the activity only after the server answers, so waiting on
			// isFinishing covers the asynchronous send.
			waitFor(a::isFinishing);
		}
	}

	private static File png(File f, int w, int h) throws IOException {
		f.getParentFile().mkdirs();
		// Writes an all-black RGB PNG of the given size, creating the parent folders first.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private static Bitmap preview(PublishJokeActivity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.push_jokeImg)).getDrawable()).getBitmap();
	}

	private static ApiServer.Joke newest() {
		synchronized (ApiServer.class) {
			// The tests read index 0 as the joke most recently published.
			return ApiServer.jokes.get(0);
		}
	}

	@Test
	public void publishJokeWithCameraPhoto() throws Exception {
		// An empty title is refused with a toast and nothing is sent.
		PublishJokeActivity a = open("1", "", "没有标题");
		send(a, false);
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());

		// a new phone: the app's folder on the SD card is not there yet
		FileUtils.delFolder(new File(PublishJokeActivity.uploadImgPath).getParent());
		type(a, "猫和老鼠", "老鼠把猫逗笑了");
		Intent camera = pick(a, R.id.popmenu_btn1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes its picture where the app asked (the file behind the scanned uri), in a folder that exists
		assertEquals(PublishJokeActivity.uploadImgPath, MediaScanner.file);
		assertTrue(new File(MediaScanner.file).getParentFile().isDirectory());
		png(new File(MediaScanner.file), 40, 30);
		// The result carries null data, so the activity has to read the file it named; the 40 px
		// preview width shows that it did.
		shadowOf(a).receiveResult(camera, RESULT_OK, null);
		assertEquals(40, preview(a).getWidth());
		// Kept so the upload can be compared with what the server received, byte for byte.
		byte[] saved = Files.readAllBytes(new File(PublishJokeActivity.uploadImgPath).toPath());

		send(a, true);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		ApiServer.Joke j = newest();
		assertEquals("猫和老鼠", j.title);
		assertEquals("1", j.mid);
		assertTrue(j.body.startsWith("<p>老鼠把猫逗笑了</p>"));
		// The uploaded picture is named /app/image/1 followed by digits and .png, and the body
		// embeds that path.
		assertTrue(j.litpic.matches("/app/image/1\\d+\\.png") && j.body.contains(j.litpic));
		// the server keeps the picture the phone saved
		synchronized (ApiServer.class) {
			assertArrayEquals(saved, ApiServer.files.get(j.litpic));
		}
		// the next joke, with text only, goes out without that picture
		send(type(Robolectric.buildActivity(PublishJokeActivity.class).setup().get(), "无图", "文字"), true);
		assertEquals("", newest().litpic);
	}

	@Test
	public void publishRulesGalleryAndFailures() throws Exception {
		PublishJokeActivity a = open("1", "标题", "");
		send(a, false);
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());

		// a cancelled camera and an empty gallery answer: the joke goes out without a picture
		shadowOf(a).receiveResult(pick(a, R.id.popmenu_btn1), RESULT_CANCELED, null);
		assertEquals("您没有选择拍照图片", ShadowToast.getTextOfLatestToast());
		// The gallery request code is delivered directly with no data: the empty-gallery case.
		a.onActivityResult(PublishJokeActivity.PHOTOZOOM, RESULT_CANCELED, null);
		assertEquals("您没有选择相册图片", ShadowToast.getTextOfLatestToast());
		send(type(a, "无图", "零"), true);
		assertEquals("", newest().litpic);

		// a gallery picture is copied to the upload file and sent
		a = open("1", "图片笑话", "看图");
		Intent gallery = pick(a, R.id.popmenu_btn2);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Intent picked = new Intent().setData(Uri.fromFile(png(new File(a.getCacheDir(), "g/cat.png"), 24, 36)));
		shadowOf(a).receiveResult(gallery, RESULT_OK, picked);
		assertEquals(36, preview(a).getHeight());
		send(a, true);
		assertEquals("图片笑话", newest().title);
		assertTrue(newest().litpic.startsWith("/app/image/1"));

		// the server refuses an unknown user: the screen stays
		a = open("99", "标题", "内容");
		// mid 99 is refused by the server, so the failure toast appears and the screen stays open.
		send(a, false);
		waitFor(() -> "发表失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		// a photo joke, then the cache is cleared (the upload file is gone): a text joke still goes out
		a = open("1", "有图", "一");
		shadowOf(a).receiveResult(pick(a, R.id.popmenu_btn2), RESULT_OK, picked);
		send(a, true);
		// The upload file disappears after a photo post. The next text joke must still go out,
		// with no picture.
		new File(PublishJokeActivity.uploadImgPath).delete();
		send(type(Robolectric.buildActivity(PublishJokeActivity.class).setup().get(), "无图二", "二"), true);
		assertEquals("无图二", newest().title);
		assertEquals("", newest().litpic);
	}
}
