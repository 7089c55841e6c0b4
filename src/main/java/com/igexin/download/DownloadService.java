/*
 * Tracks download rows from the downloads content provider and starts a DownloadWorker for each
 * row that may run. addDownload builds a DownloadInfo from a cursor row and inserts it into the
 * shared downloads list, and updateDownload refreshes an existing entry in place. Both use
 * hasFreeSlot to cap concurrent workers at SdkDownLoader.maxThreads. Rows that are ready but have
 * no free slot get status 190 written back to the provider, and started rows get status 192.
 * onCreate must run first, since it creates the list and registers the content observer, and each
 * onStart only ensures the single DownloadThread exists.
 */
package com.igexin.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class DownloadService extends Service {
	private DownloadObserver observer;
	DownloadThread workerThread;
	boolean running;
	boolean scanPending;
	/**
	 * Set to null in onCreate; isScannerAvailable reports whether it is non-null.
	 */
	Object mediaScanner;
	static boolean sEnabled = false;
	ServiceHandler monitor;
	/**
	 * DownloadInfo entries indexed by the position callers pass in; add, update and remove all
	 * address entries by that index.
	 */
	ArrayList downloads;
  /**
   * Scratch buffers reused by getStringColumn across calls; they are instance state, so that
   * method is not meant for concurrent callers.
   */
  CharArrayBuffer stringBuffer;
  CharArrayBuffer cursorBuffer;

  private long getRetryDelay(int pos, long rand) {
    DownloadInfo info = (DownloadInfo) downloads.get(pos);
    long fixedDelay = 0L;
    
    if (Downloads.isStatusCompleted(info.mStatus)) {
    	fixedDelay = -1L;
    }
    else if (info.mStatus != 193)
      fixedDelay = 0L;
    else if (info.mNumFailed == 0)
      fixedDelay = 0L;
    else {
      long restartTime = info.restartTime();
      if (restartTime <= rand)
        fixedDelay = 0L;
      else
        fixedDelay = restartTime - rand;
    }
    return fixedDelay;
  }
  
  // Keeps the old string instance when the column still holds the same characters.
  private String getStringColumn(String oldValue, Cursor cursor, String colName)
  {
    // Reads the column only once when there is no old value; otherwise it copies into cursorBuffer
    // first so an unchanged value can keep the old instance.
    int index = cursor.getColumnIndexOrThrow(colName);
    String newValue = null;
    if (oldValue == null) {
      newValue = cursor.getString(index);
    }
    else {
      if (this.cursorBuffer == null) {
        this.cursorBuffer = new CharArrayBuffer(128);
      }
      cursor.copyStringToBuffer(index, this.cursorBuffer);

      // A length mismatch settles the result without comparing characters.
      int newLength = this.cursorBuffer.sizeCopied;
      if (newLength != oldValue.length()) {
        newValue = cursor.getString(index);
      }
      else {
        // CharArrayBuffer(n) starts with sizeCopied 0, so for any non-empty value this check is
        // true and a fresh buffer of exactly newLength chars is allocated.
        if ((this.stringBuffer == null) || (this.stringBuffer.sizeCopied < newLength))
        {
          this.stringBuffer = new CharArrayBuffer(newLength);
        }
        char[] oldArray = this.stringBuffer.data;
        char[] newArray = this.cursorBuffer.data;
        int i;
        oldValue.getChars(0, newLength, oldArray, 0);
        // Compares from the last character backward and stops at the first difference. For
        // example, old "abc" and column "abd" differ at i = 2, so a new String is built; for
        // identical text i ends at -1 and the old instance is returned.
        for (i = newLength - 1; i >= 0 && 
          oldArray[i] == newArray[i]; --i);
        if (i < 0)
          newValue = oldValue;
        else
          newValue = new String(newArray, 0, newLength);
      }

    }

    return newValue;
  }

  /**
   * Each start sets running again, but only the first call (or one after workerThread is cleared)
   * creates and starts a DownloadThread; the lock on this keeps two concurrent starts from
   * creating two threads.
   */
  final void startWorker() {
	  synchronized (this) {
		  running = true;
		  if (this.workerThread == null) {
			  this.workerThread = new DownloadThread(this);
			  this.workerThread.start();
		  }
	  }
  }

  final void addDownload(Cursor c, int arrayPosition, boolean isNetworkAvailable, boolean isNetworkRoaming, long rand)
  {
    int statusColumn = c.getColumnIndexOrThrow("status");
    int failedColumn = c.getColumnIndexOrThrow("numfailed");
    // The method column packs two values: the low 28 bits become mRetryAfter and the bits above
    // become mRedirectCount. For example, (3 << 28) | 60 gives retry-after 60 and redirect count
    // 3.
    int retryRedirect = c.getInt(c.getColumnIndexOrThrow("method"));

    DownloadInfo createInfo = new DownloadInfo(c.getInt(c.getColumnIndexOrThrow("_id")), 
    		c.getString(c.getColumnIndexOrThrow("uri")), 
    		c.getInt(c.getColumnIndexOrThrow("no_integrity")) == 1, 
    		c.getString(c.getColumnIndexOrThrow("hint")), 
    		c.getString(c.getColumnIndexOrThrow("_data")), 
    		c.getString(c.getColumnIndexOrThrow("mimetype")), 
    		c.getInt(c.getColumnIndexOrThrow("destination")), 
    		c.getInt(c.getColumnIndexOrThrow("visibility")), 
    		c.getInt(c.getColumnIndexOrThrow("control")), 
    		c.getInt(statusColumn), 
    		c.getInt(failedColumn), 
    		retryRedirect & 0xFFFFFFF, 
    		retryRedirect >> 28, 
    		c.getLong(c.getColumnIndexOrThrow("lastmod")), 
    		c.getLong(c.getColumnIndexOrThrow("createmod")), 
    		c.getString(c.getColumnIndexOrThrow("extras")), 
    		c.getString(c.getColumnIndexOrThrow("cookiedata")), 
    		c.getString(c.getColumnIndexOrThrow("useragent")), 
    		c.getString(c.getColumnIndexOrThrow("referer")), 
    		c.getInt(c.getColumnIndexOrThrow("total_bytes")), 
    		c.getInt(c.getColumnIndexOrThrow("current_bytes")), 
    		c.getString(c.getColumnIndexOrThrow("etag")), 
    		c.getString(c.getColumnIndexOrThrow("data_1")), 
    		c.getString(c.getColumnIndexOrThrow("data_2")),
    		c.getString(c.getColumnIndexOrThrow("data_3")),
    		c.getString(c.getColumnIndexOrThrow("data_4")),
    		c.getString(c.getColumnIndexOrThrow("data_5")),
    		c.getString(c.getColumnIndexOrThrow("data_6")),
    		c.getString(c.getColumnIndexOrThrow("data_7")),
    		c.getString(c.getColumnIndexOrThrow("data_8")),
    		c.getString(c.getColumnIndexOrThrow("data_9")),
    		c.getLong(c.getColumnIndexOrThrow("data_10")),
    		c.getInt(c.getColumnIndexOrThrow("iswebicon")),
    		c.getInt(c.getColumnIndexOrThrow("scanned")) == 1);

    // Inserting at arrayPosition shifts later entries up by one, so callers' indices for those
    // entries change.
    this.downloads.add(arrayPosition, createInfo);

    // Starts only if the network may be used, the entry is ready, and, when mData9 is "wifi",
    // Wi-Fi is connected.
    if ((createInfo.canUseNetwork(isNetworkAvailable, isNetworkRoaming)) && ((!"wifi".equals(createInfo.mData9)) || (NetworkUtils.isWifiConnected(this)))
        && createInfo.isReadyToStart(rand))
    {
      // The slot check counts rows already at status 192 and runs before this row is set to 192.
      // With maxThreads 3 and three such rows, the row is marked 190 and left waiting.
      if (!hasFreeSlot(SdkDownLoader.maxThreads)) {
        // Writes status 190 only when it changes, so repeated passes do not issue redundant
        // provider updates.
        if (createInfo.mStatus != 190) {
          createInfo.mStatus = 190;
          ContentValues values = new ContentValues();
          values.put("status", Integer.valueOf(createInfo.mStatus));
          getContentResolver().update(ContentUris.withAppendedId(Downloads.contentUri, createInfo.mId), values, null, null);
        }
      }
      else if (!createInfo.mHasActiveThread) {
        // The status is persisted as 192 before the worker starts, so the next hasFreeSlot query
        // counts this download.
        if (createInfo.mStatus != 192) {
        	createInfo.mStatus = 192;
          ContentValues cv = new ContentValues();
          cv.put("status", Integer.valueOf(createInfo.mStatus));
          getContentResolver().update(ContentUris.withAppendedId(Downloads.contentUri, createInfo.mId), cv, null, null);
        }

        DownloadWorker downloader = new DownloadWorker(this, createInfo);
        // Set before start() so the worker is already marked active when it begins, and a later
        // pass will not start a second worker for this entry.
        createInfo.mHasActiveThread = true;
        downloader.start();

        createInfo.mNotice = false;
      }
    }
  }

  private boolean hasFreeSlot(int maxThreads) {
    // Counts provider rows with status 192, the value written whenever a worker is started.
    Cursor cursor = getContentResolver().query(Downloads.contentUri, new String[] { "_id" }, "status == '192'", null, null);
    // A null cursor reports no free slot, so a failed query holds new downloads back instead of
    // exceeding the cap.
    if (cursor == null) {
      return false;
    }
    try {
      return cursor.getCount() < maxThreads;
    } finally {
      // The finally block closes the cursor even when getCount throws.
      cursor.close();
    }
  }

  private boolean scanFile(Cursor cursor, int arrayPos) {
    DownloadInfo info = (DownloadInfo)this.downloads.get(arrayPos);
    synchronized (this) {
      if (this.mediaScanner != null)
        try {
          this.mediaScanner.getClass().getMethod("scanFile", new Class[] { String.class, String.class }).invoke(this.mediaScanner, new Object[] { info.mFileName, info.mMimeType });
          info.mMediaScanned = true;

          if (cursor != null) {
            ContentValues values = new ContentValues();
            values.put("scanned", Integer.valueOf(1));
            getContentResolver().update(ContentUris.withAppendedId(Downloads.contentUri, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))), values, null, null);
          }
          return true;
        } catch (Exception e) {
          return false;
        }
    }
    return false;
  }

  /**
   * Returns true for every type, so needsMediaScan never filters on the MIME type.
   */
  private boolean shouldScanMimeType(String mimeType) {
    return true;
  }

  final void removeDownload(int arrayPos) {
	  DownloadInfo info = (DownloadInfo)this.downloads.get(arrayPos);
    // An entry at status 192 is switched to 490 in memory and its file is left alone. Otherwise a
    // file is deleted only when the destination is non-zero and a file name is known; the entry is
    // removed from the list in both cases.
    if (info.mStatus == 192)
    	info.mStatus = 490;
    else if ((info.mDestination != 0) && (info.mFileName != null)) {
      new File(info.mFileName).delete();
    }
    this.downloads.remove(arrayPos);
  }

  final void updateDownload(Cursor cursor, int arrayPos, boolean isNetworkAvailable, boolean isNetworkRoaming, long rand)
  {
	  DownloadInfo info = (DownloadInfo)this.downloads.get(arrayPos);
    int statusIndex = cursor.getColumnIndexOrThrow("status");
    int failedIndex = cursor.getColumnIndexOrThrow("numfailed");

    int index = cursor.getColumnIndexOrThrow("_id");
    // Refreshes the existing DownloadInfo in place, so an active worker holding the same object
    // sees the new values.
    info.mId = cursor.getInt(index);
    info.mUri = getStringColumn(info.mUri, cursor, "uri");
    info.mNoIntegrity = (1 == cursor.getInt(cursor.getColumnIndexOrThrow("no_integrity")));
    info.mHint = getStringColumn(info.mHint, cursor, "hint");
    info.mFileName = getStringColumn(info.mFileName, cursor, "_data");
    info.mMimeType = getStringColumn(info.mMimeType, cursor, "mimetype");
    info.mDestination = cursor.getInt(cursor.getColumnIndexOrThrow("destination"));

    info.mVisibility = cursor.getInt(cursor.getColumnIndexOrThrow("visibility"));
			// mControl is the only field written while holding info's monitor.
			synchronized (info) {
				info.mControl = cursor.getInt(cursor.getColumnIndexOrThrow("control"));
			}
    info.mStatus = cursor.getInt(statusIndex);
    info.mNumFailed = cursor.getInt(failedIndex);
    int retryRedirect = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
    info.mRetryAfter = (retryRedirect & 0xFFFFFFF);
    info.mRedirectCount = (retryRedirect >> 28);
    info.mLastMod = cursor.getLong(cursor.getColumnIndexOrThrow("lastmod"));
    info.mCreateMod = cursor.getLong(cursor.getColumnIndexOrThrow("createmod"));
    info.mCookies = getStringColumn(info.mCookies, cursor, "cookiedata");
    info.mExtras = getStringColumn(info.mExtras, cursor, "extras");
    info.mUserAgent = getStringColumn(info.mUserAgent, cursor, "useragent");
    info.mReferer = getStringColumn(info.mReferer, cursor, "referer");
    info.mTotalBytes = cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes"));
    info.mCurrentBytes = cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes"));
    info.mETag = getStringColumn(info.mETag, cursor, "etag");
    
    // Unlike addDownload, this path checks isReadyToRestart and writes status 192 without first
    // comparing it to the current status.
    if ((info.canUseNetwork(isNetworkAvailable, isNetworkRoaming)) && ((!"wifi".equals(info.mData9)) || (NetworkUtils.isWifiConnected(this)))) {
      if (info.isReadyToRestart(rand)) {
        if (!hasFreeSlot(SdkDownLoader.maxThreads)) {
          if (info.mStatus != 190) {
          	info.mStatus = 190;
            ContentValues cv = new ContentValues();
            cv.put("status", Integer.valueOf(info.mStatus));
            getContentResolver().update(ContentUris.withAppendedId(Downloads.contentUri, info.mId), cv, null, null);
          }
        }
        else if (!info.mHasActiveThread) {
        	info.mStatus = 192;
          ContentValues cv = new ContentValues();
          cv.put("status", Integer.valueOf(info.mStatus));
          getContentResolver().update(ContentUris.withAppendedId(Downloads.contentUri, info.mId), cv, null, null);
          
          DownloadWorker downloader = new DownloadWorker(this, info);
          info.mHasActiveThread = true;
          downloader.start();

          info.mNotice = false;
        }
      }
    }
  }

	final boolean isScannerAvailable() {
		return this.mediaScanner != null;
	}

  final boolean shouldNotifyCompletion(int arrayPos) {
    DownloadInfo info = (DownloadInfo)this.downloads.get(arrayPos);
    return info.hasCompletionNotification();
  }

  final boolean needsMediaScan(int arrayPos) {
    DownloadInfo info = (DownloadInfo)this.downloads.get(arrayPos);
    // Scans only entries not yet scanned, with destination 0, whose status
    // Downloads.isStatusSuccess accepts.
    return (!info.mMediaScanned) && (info.mDestination == 0) && (Downloads.isStatusSuccess(info.mStatus))&& (shouldScanMimeType(info.mMimeType));
  }

	@Override
  	public IBinder onBind(Intent intent)
	{
		// Binding always throws, so the service can only be started; each start runs onStart.
		throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Builds the list through a reflective factory call and falls back to a plain
			// ArrayList on any failure, such as the class not being present.
			this.downloads = ((ArrayList) Class
					.forName("com.google.android.collect.Lists")
					.getMethod("newArrayList").invoke(null));
		} catch (Exception localException1) {
			this.downloads = new ArrayList();
		}
		this.observer = new DownloadObserver(this);
		// Sets the provider authority from the package name when no content URI exists yet, since
		// the registration below uses Downloads.contentUri.
		if (Downloads.contentUri == null) {
			DownloadProvider.setAuthority("downloads." + getPackageName());
		}
		// Observes the URI and its descendants (notifyForDescendants is true), so changes to
		// individual download rows reach the observer.
		getContentResolver().registerContentObserver(Downloads.contentUri, true,
				this.observer);
		this.mediaScanner = null;
		this.scanPending = false;
		this.monitor = new ServiceHandler(this);
	}

	@Override
	public void onDestroy() {
		// Unregisters the observer registered in onCreate so the resolver stops calling into the
		// destroyed service.
		getContentResolver().unregisterContentObserver(this.observer);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		startWorker();
	}
}
