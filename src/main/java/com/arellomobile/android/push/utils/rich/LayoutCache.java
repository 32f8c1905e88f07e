/*
 * Caches byte arrays by URL in two tiers: a map of soft references in memory, and files in a
 * subdirectory of the app cache directory. put stores into memory at once and queues the disk
 * write on a single-thread executor, so writes run in submission order, off the caller's thread.
 * get tries memory, then disk, and copies a disk hit back into memory. getCacheKey turns a URL
 * into both the map key and the file name. Disk reads and writes are skipped when the directory
 * could not be created.
 */
package com.arellomobile.android.push.utils.rich;

import android.content.Context;

import com.arellomobile.android.push.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LayoutCache
{
	private static final String DISK_CACHE_PATH = "/push_layout_cache/";

	private String diskCachePath;
	/**
	 * Soft references let the garbage collector drop entries under memory pressure, and get then
	 * falls back to the disk copy.
	 */
	private ConcurrentHashMap<String, SoftReference<byte[]>> memoryCache;

	private boolean diskCacheEnabled = false;

	private ExecutorService writeThread;

	public LayoutCache(Context context)
	{
		memoryCache = new ConcurrentHashMap<String, SoftReference<byte[]>>();
		diskCachePath = context.getApplicationContext().getCacheDir().getAbsolutePath() + DISK_CACHE_PATH;
		File cacheDirectory = new File(diskCachePath);
		cacheDirectory.mkdirs();
		// Decided once here: if mkdirs fails and the directory is absent, every disk read and
		// write is skipped for this instance's lifetime.
		diskCacheEnabled = cacheDirectory.exists();

		// One worker thread, so a get that follows put can reach disk before the queued write has
		// finished.
		writeThread = Executors.newSingleThreadExecutor();
	}

	private void cacheLayoutToDisk(final String url, final byte[] layout)
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (diskCacheEnabled)
				{
					BufferedOutputStream out = null;
					try
					{
						out = new BufferedOutputStream(new FileOutputStream(
								new File(diskCachePath, getCacheKey(url))
						));
						out.write(layout);
					}
					catch (FileNotFoundException e)
					{
						Log.exception(e);
					}
					catch (IOException e)
					{
						Log.exception(e);
					}
					finally
					{
						// The stream is flushed and closed even after a write error; a failure
						// while closing is ignored.
						if (out != null)
						{
							try
							{
								out.flush();
								out.close();
							}
							catch (IOException e)
							{
							}
						}
					}
				}
			}
		};
		writeThread.execute(runnable);
	}

	private void cacheLayoutToMemory(String url, byte[] layout)
	{
		String key = getCacheKey(url);
		SoftReference<byte[]> reference = new SoftReference<byte[]>(layout);
		memoryCache.put(key, reference);
	}

	private String getCacheKey(String url)
	{
		if (url == null)
		{
			// A null URL throws, so get and put fail on null, while remove returns early instead.
			throw new RuntimeException("Null url passed in");
		}
		else
		{
			return url.replaceAll("[.:/,%?&=]", "+")
					.replaceAll("[+]+", "+");
		}
	}

	private String getFilePath(String url)
	{
		String filename = getCacheKey(url);
		// diskCachePath already ends in "/", so this matches the File(diskCachePath, key) path
		// used for writes.
		return diskCachePath + filename;
	}

	private byte[] getLayoutFromDisk(String url)
	{
		byte[] layout = null;
		if (diskCacheEnabled)
		{
			String filePath = getFilePath(url);
			File file = new File(filePath);
			if (file.exists())
			{
				try
				{
					layout = LayoutCache.readFile(file);
				}
				catch (IOException e)
				{
					Log.exception(e);
				}
			}
		}
		return layout;
	}

	private byte[] getLayoutFromMemory(String url)
	{
		String key = getCacheKey(url);
		SoftReference<byte[]> reference = memoryCache.get(key);
		if (reference != null)
		{
			// This can be null once the referent has been collected, and get treats that as a
			// miss.
			return reference.get();
		}
		else
		{
			return null;
		}
	}

	public static byte[] readFile(File file) throws IOException
	{
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try
		{
			long longlength = f.length();
			// A length above Integer.MAX_VALUE changes value when cast to int, and the comparison
			// detects that.
			int length = (int) longlength;
			if (length != longlength)
			{
				throw new IOException("File size >= 2 GB");
			}
			byte[] data = new byte[length];
			f.readFully(data);
			return data;
		}
		finally
		{
			f.close();
		}
	}

	public static byte[] readFile(String path) throws IOException
	{
		return readFile(new File(path));
	}

	public void clear()
	{
		// Only plain files are deleted. Writes already queued on the executor are not cancelled
		// and can recreate files after this.
		memoryCache.clear();

		File file = new File(diskCachePath);
		if (file.exists() && file.isDirectory())
		{
			for (File f : file.listFiles())
			{
				if (f.exists() && f.isFile())
				{
					f.delete();
				}
			}
		}
	}

	public byte[] get(String url)
	{
		byte[] layout = getLayoutFromMemory(url);
		if (layout == null)
		{
			layout = getLayoutFromDisk(url);
			if (layout != null)
			{
				// Promotes a disk hit so the next get for this URL is served from memory.
				cacheLayoutToMemory(url, layout);
			}
		}
		return layout;
	}

	public void put(String url, byte[] layout)
	{
		cacheLayoutToMemory(url, layout);
		cacheLayoutToDisk(url, layout);
	}

	public void remove(String url)
	{
		if (url == null)
		{
			return;
		}
		memoryCache.remove(getCacheKey(url));

		File file = new File(diskCachePath, getCacheKey(url));
		if (file.exists() && file.isFile())
		{
			file.delete();
		}
	}


}
