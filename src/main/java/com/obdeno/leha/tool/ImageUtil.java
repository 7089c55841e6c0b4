/*
 * Bitmap helpers for photos: downsampled decoding, reading and clearing the EXIF rotation,
 * rotating a bitmap, and saving it as PNG. readPictureDegree and rotaingImageView together turn a
 * camera photo upright.
 */
package com.obdeno.leha.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片处理：缩略图、拍照角度、保存到本地
 */
public class ImageUtil {

	/** 按不小于 w×h 的比例缩小读取图片，文件不存在时返回 null */
	public static Bitmap createBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size and does not allocate pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int scale = 1;
		// scale doubles while the halved image still covers w×h, keeping inSampleSize a power of
		// two. Example: 4000×3000 for 800×600 gives 4, so it decodes at 1000×750.
		while (opts.outWidth / (scale * 2) >= w && opts.outHeight / (scale * 2) >= h) {
			scale *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 读取照片的旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			// A missing file or unreadable EXIF goes to the catch and gives 0, as do orientations
			// other than the three rotations, such as flips.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 把照片的角度记为 0 */
	public static void setPictureDegreeZero(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
			// saveAttributes rewrites the file; without it the change exists only in memory.
			exif.saveAttributes();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 读取 uri 指向的图片并另存到 path，返回该图片 */
	public static Bitmap savePictureLocalUri(Context ctx, Uri uri, String path) {
		Bitmap bitmap = null;
		try {
			InputStream in = ctx.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream gives null for data that is not an image; then nothing is saved and
			// null is returned.
			if (bitmap != null) {
				File file = new File(path);
				saveToLocal(bitmap, file.getParent(), file.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// The true flag filters while rotating; a 90 or 270 angle swaps the result's width and
		// height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void saveToLocal(Bitmap bitmap, String dir, String name) {
		try {
			new File(dir).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			// PNG is lossless, so the quality value of 100 has no effect, and the given name is
			// kept even if it ends in .jpg.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
