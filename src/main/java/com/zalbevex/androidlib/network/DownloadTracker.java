package com.zalbevex.androidlib.network;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Class to handle downloading, unziping and managing packages
 * <p/>
 * Each package is given a unique package name, this package name is used as
 * the unzip directory, the uri for the download (package name + ".zip"), and
 * the shared preference key to track the download id.
 * <p/>
 * When a new download is started, the internal download id is put into the shared
 * preferences and the package status is changed to PACKAGESTATUS_DOWNLOADING.  After
 * a download completes, the file is unziped into the directory of the package name.
 */
public class DownloadTracker
{
	/**
	 * Status values stored in shared preferences under PREFIX_PACKAGE_STATUS plus the package
	 * name; a missing key reads as PACKAGESTATUS_MISSING.
	 */
	public static final int PACKAGESTATUS_MISSING = 0;
	public static final int PACKAGESTATUS_DOWNLOADING = 1;
	public static final int PACKAGESTATUS_DOWNLOADED = 2;
	public static final int PACKAGESTATUS_INSTALLED = 3;

	public static interface OnPackageStatusChangedListener
	{
		public void onPackageStatusChangedListener(String packageName, int packageStatus);
	}

	private static final String TAG = "DownloadTracker";
	private static final String PREFIX_PACKAGE_DOWNLOADID = "packagedownload_";
	private static final String PREFIX_PACKAGE_STATUS = "packagestatus_";

	private String mBaseUrl;
	private int[] mIncludedPackage;
	private int[] mPremiumPackage;
	private ArrayList<String> mPackages;
	SharedPreferences mPrefs;
	private final String mName;
	Context mContext;
	private OnPackageStatusChangedListener mOnPackageStatusChangedListener;
	DownloadManager mDownloadManager;

	/**
	 * includedPackage and premiumPackage are indexed in parallel with packages, and an entry of 1
	 * means true. Both must be at least as long as packages, or the lookups throw.
	 */
	public DownloadTracker(String name, Context context, String baseUrl, String[] packages,
						   int[] includedPackage, int[] premiumPackage)
	{
		mName = name;
		mContext = context;
		mIncludedPackage = includedPackage;
		mPremiumPackage = premiumPackage;
		mPackages = new ArrayList<>(Arrays.asList(packages));

		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mBaseUrl = baseUrl;
	}

	public Context getContext()
	{
		return mContext;
	}

	/**
	 * Returns the index of a specified package.  This is specified by the
	 * packages array.  The only case where this will fail is if the
	 * package doesn't exist.
	 */
	public int getPackageIndex(final String packageName)
	{
		int index;
		index = mPackages.indexOf(packageName);
		// indexOf uses equals, so an unknown or null name ends up here.
		if (index == -1)
			throw new IllegalArgumentException("Package not found: '" + packageName + "'");
		return index;
	}

	/**
	 * Checks if a package exists.  This is used to check if a package is listed in the
	 * packages array.
	 */
	public boolean packageExists(final String packageName)
	{
		return mPackages.indexOf(packageName) != -1;
	}

	/**
	 * Returns if a package is included.  Included packages always report
	 * PACKAGESTATUS_INSTALLED.
	 */
	public boolean isIncluded(final String packageName)
	{
		int index;
		index = getPackageIndex(packageName);
		// Throws IllegalArgumentException for an unknown package rather than returning false.
		return mIncludedPackage[index] == 1;
	}

	/**
	 * Indicates if a package is premium.
	 */
	public boolean isPremium(final String packageName)
	{
		int index;
		index = getPackageIndex(packageName);
		return mPremiumPackage[index] == 1;
	}

	public int getPackageStatus(final String packageName)
	{
		// Included packages never read preferences, so they can't be downloaded or show another
		// status.
		return isIncluded(packageName) ? PACKAGESTATUS_INSTALLED :
				mPrefs.getInt(PREFIX_PACKAGE_STATUS + packageName, PACKAGESTATUS_MISSING);
	}

	private void setPackageStatus(final String packageName, int status)
	{
		// The commit is synchronous and happens before the listener call, so a listener calling
		// getPackageStatus already sees the new value.
		mPrefs.edit().putInt(PREFIX_PACKAGE_STATUS + packageName, status).commit();
		if (mOnPackageStatusChangedListener != null)
			mOnPackageStatusChangedListener.onPackageStatusChangedListener(packageName, status);
	}

	/**
	 * Starts the asynchronous download of the package from the base url.
	 */
	public void startDownload(final String packageName)
	{
		// A new request is only enqueued from PACKAGESTATUS_MISSING. Every other status just logs.
		if (PACKAGESTATUS_INSTALLED == getPackageStatus(packageName))
		{
			Log.i(TAG, "package " + packageName + " is already installed");
		}
		else if (PACKAGESTATUS_DOWNLOADED == getPackageStatus(packageName))
		{
			Log.i(TAG, "package " + packageName + " has already been downloaded");
		}
		else if (PACKAGESTATUS_DOWNLOADING == getPackageStatus(packageName))
		{
			Log.i(TAG, "package " + packageName + " is already being downloaded");
		}
		else
		{
			// No separator is added, so mBaseUrl must end with one. For example, a base ending in
			// "/" plus package "foo" requests base + "foo.zip".
			final Uri location = Uri.parse(mBaseUrl + packageName + ".zip");
			final DownloadManager.Request request = new DownloadManager.Request(location);
			request.setTitle(mName);
			request.setVisibleInDownloadsUi(false);
			request.setDescription("Premium Theme");

			final Long id = getDownloadManager().enqueue(request);

			// The id is saved before the status changes, so queryDownloadStatus can find every
			// download marked as downloading.
			mPrefs.edit().putLong(PREFIX_PACKAGE_DOWNLOADID + packageName, id).commit();
			setPackageStatus(packageName, PACKAGESTATUS_DOWNLOADING);
			Log.i(TAG, "added request for " + packageName);
			Log.i(TAG, "url: " + location.getPath());
		}
	}

	/**
	 * Requests the status of the downloads and updates the currently active downloads.
	 * If a download completes successfully, the file is decompressed into the package
	 * directory and the status becomes PACKAGESTATUS_INSTALLED.  If anything
	 * fails during the decompression process, the status is reset and the user will have
	 * to download the package again.
	 *
	 * @param showToasts if true, will show status toasts to the user
	 */
	public void queryDownloadStatus(boolean showToasts)
	{
		Log.i(TAG, "querying download status");

		// Every download id key is polled on each call. An entry stays until its download succeeds
		// and installs, or fails.
		Map<String, ?> items = mPrefs.getAll();
		for (String prefKey : items.keySet())
		{
			if (prefKey.startsWith(PREFIX_PACKAGE_DOWNLOADID))
			{
				String packageName = prefKey.substring(PREFIX_PACKAGE_DOWNLOADID.length());
				// The cast holds because startDownload stores these keys with putLong.
				Long downloadId = (Long) items.get(prefKey);

				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				Cursor cursor = getDownloadManager().query(query);
				// If the manager no longer has a row for this id, the preference entry is left as
				// it is.
				if (cursor.moveToFirst())
				{
					int columnIndex;
					columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
					int status = cursor.getInt(columnIndex);
					columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
					int reason = cursor.getInt(columnIndex);
					switch (status)
					{
						case DownloadManager.STATUS_SUCCESSFUL:
							// Status goes to DOWNLOADED first, so listeners see the download
							// finish before extraction starts.
							setPackageStatus(packageName, PACKAGESTATUS_DOWNLOADED);
							try
							{
								installDownloadedPackage(packageName, downloadId);
								// The id is removed only after extraction returns. On IOException
								// the key stays, so the next query sees the same successful
								// download and tries the install again.
								mPrefs.edit().remove(prefKey).commit();
								setPackageStatus(packageName, PACKAGESTATUS_INSTALLED);
								getDownloadManager().remove(downloadId);
								if (showToasts)
									Toast.makeText(getContext(), "Download Successful",
											Toast.LENGTH_LONG).show();

							}
							catch (IOException e)
							{
								// The status becomes MISSING and leaves the id key in place.
								setPackageStatus(packageName, PACKAGESTATUS_MISSING);
								if (showToasts)
									Toast.makeText(getContext(), "Installation Failed: Not Enough Space?",
											Toast.LENGTH_LONG).show();
							}
							break;
						case DownloadManager.STATUS_FAILED:
							String failedReason = null;
							switch (reason)
							{
								case DownloadManager.ERROR_CANNOT_RESUME:
									failedReason = "Can't Resume";
									break;
								case DownloadManager.ERROR_DEVICE_NOT_FOUND:
									failedReason = "Device Not Found";
									break;
								case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
									failedReason = "File Already Exists";
									break;
								case DownloadManager.ERROR_FILE_ERROR:
									failedReason = "File Error";
									break;
								case DownloadManager.ERROR_HTTP_DATA_ERROR:
									failedReason = "Server Error";
									break;
								case DownloadManager.ERROR_INSUFFICIENT_SPACE:
									failedReason = "Not Enough Space";
									break;
								case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
									failedReason = "Too Many Redirects";
									break;
								case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
									failedReason = "Server Error";
									break;
								case DownloadManager.ERROR_UNKNOWN:
									failedReason = "Server Error";
									break;
								default:
									failedReason = "Unkown Error";
									break;
							}
							if (showToasts)
								Toast.makeText(getContext(), "Download Failed: " + failedReason,
										Toast.LENGTH_LONG).show();
							// Clearing both the status and the id lets startDownload enqueue a
							// fresh request.
							setPackageStatus(packageName, PACKAGESTATUS_MISSING);
							mPrefs.edit().remove(PREFIX_PACKAGE_DOWNLOADID + packageName).commit();
							break;
						case DownloadManager.STATUS_PAUSED:
							String pausedReason = "";
							switch (reason)
							{
								case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
									pausedReason = "Queued for Wifi";
									break;
								case DownloadManager.PAUSED_UNKNOWN:
									// A null reason drops the ": " suffix from the toast.
									pausedReason = null;
									break;
								case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
									pausedReason = "Waiting for Network";
									break;
								case DownloadManager.PAUSED_WAITING_TO_RETRY:
									pausedReason = "Waiting to Retry";
									break;
							}
							if (showToasts)
								Toast.makeText(getContext(), "Download Paused" + (pausedReason != null ? ": " + pausedReason : ""),
										Toast.LENGTH_LONG).show();
							break;
						case DownloadManager.STATUS_PENDING:
							if (showToasts)
								Toast.makeText(getContext(), "Download Pending",
										Toast.LENGTH_LONG).show();
							break;
						// Running downloads keep their entry and are checked again on the next
						// call.
						case DownloadManager.STATUS_RUNNING:
							break;
					}
				}
				// Closed for every key, whether or not a row was found.
				cursor.close();
			}
		}
	}

	/**
	 * This directory where all the packages are installed.  The directory name is "packages".
	 */
	private File getPackagesRoot()
	{
		// Context.getDir creates the directory if it does not exist.
		return getContext().getDir("packages", Context.MODE_PRIVATE);
	}

	/**
	 * Gets the package dir of the specified package.  This does not check if the package exists.
	 */
	public File getPackageDir(final String packageName)
	{
		// The package name is joined as-is, so it becomes the directory name below the packages
		// root.
		return new File(getPackagesRoot(), packageName);
	}

	/**
	 * Deletes the specified package.  If successful, the package status is reset and the
	 * package dir is deleted.
	 */
	public boolean deletePackage(final String packageName)
	{
		// A package with no directory makes deleteDir return false, so its status is left
		// unchanged.
		if (deleteDir(getPackageDir(packageName)))
		{
			Log.i(TAG, "deleted package '" + packageName + "'");
			setPackageStatus(packageName, PACKAGESTATUS_MISSING);
			return true;
		}

		return false;
	}

	/**
	 * This extracts all the data from a zip and puts the data into the specified package directory.
	 *
	 * @throws IOException if anything goes wrong during the unzip.
	 */
	private void installDownloadedPackage(final String packageName, long downloadId) throws IOException
	{
		ParcelFileDescriptor file;
		try
		{
			file = getDownloadManager().openDownloadedFile(downloadId);
		}
		catch (FileNotFoundException e)
		{
			// Nothing can be extracted, so the caller must not mark the package installed.
			throw e;
		}

		// Closing the zip stream later closes this stream and the file descriptor with it.
		FileInputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(file);
		File packageDir = getPackageDir(packageName);
		packageDir.mkdirs();
		extractZip(packageDir, fis);
	}

	private void extractZip(File packageDir, FileInputStream fis) throws IOException
	{
		ZipEntry entry;
		ZipInputStream zipInputStream;
		zipInputStream = new ZipInputStream(new BufferedInputStream(fis));

		try
		{
			// getNextEntry returns null after the last entry. An empty archive leaves only the
			// directory made by mkdirs.
			while ((entry = zipInputStream.getNextEntry()) != null)
			{
				// Skip entries whose names would resolve outside the package directory
				if (!isInsideDir(packageDir, new File(packageDir, entry.getName())))
				{
					// An entry that resolves to the package directory itself also lands here, because
					// its canonical path lacks the trailing separator.
					Log.w(TAG, "skipped entry outside package dir '" + entry.getName() + "'");
					continue;
				}

				File dir;
				if (entry.isDirectory())
				{
					dir = new File(packageDir, entry.getName());
					Log.i(TAG, "created dir " + dir + " " + dir.mkdirs());
				}
				else
				{
					File out = new File(packageDir, entry.getName());
					// An archive need not hold an entry for each folder.
					out.getParentFile().mkdirs();

					int size;
					byte[] buffer = new byte[2048];

					FileOutputStream fOutputStream = new FileOutputStream(out);
					BufferedOutputStream bufferOutputStream = new BufferedOutputStream(fOutputStream, buffer.length);

					try
					{
						// read returns -1 at the end of the current entry, not the end of the archive.
						while ((size = zipInputStream.read(buffer, 0, buffer.length)) != -1)
						{
							bufferOutputStream.write(buffer, 0, size);
						}

						bufferOutputStream.flush();
					}
					finally
					{
						bufferOutputStream.close();
					}
					Log.i(TAG, "extracted file '" + out + "'");
				}
			}
		}
		finally
		{
			zipInputStream.close();
		}
	}

	private static boolean isInsideDir(File parentDir, File file) throws IOException
	{
		// The trailing separator stops sibling directories with a shared prefix from passing. For
		// /p/foo, the entry "../foobar/x" resolves to /p/foobar/x, which fails the check against
		// "/p/foo/".
		String parentPath = parentDir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(parentPath);
	}

	public void setOnPackageStatusChangedListener(OnPackageStatusChangedListener onPackageStatusChangedListener)
	{
		mOnPackageStatusChangedListener = onPackageStatusChangedListener;
	}

	private DownloadManager getDownloadManager()
	{
		// The service is looked up on first use and cached afterwards.
		if (mDownloadManager == null)
			mDownloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		return mDownloadManager;
	}

	// Deletes all files and subdirectories under dir.
	// Returns true if all deletions were successful.
	// If a deletion fails, the method stops attempting to delete and returns false.
	private static boolean deleteDir(File dir)
	{
		// Children are removed depth-first, because File.delete only removes empty directories.
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success)
				{
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}
}
