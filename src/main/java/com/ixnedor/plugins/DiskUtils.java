/*
 * Reports disk space in bytes for the external storage or the internal data storage: totalSpace
 * and freeSpace each build a fresh StatFs through getStatFs and multiply a block count by the
 * block size, and busySpace subtracts the second result from the first.
 */
package com.ixnedor.plugins;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Disk space in bytes, of external storage when bInExternalStorage is true, else of internal
 * (data) storage.
 */
public class DiskUtils
{
	public static long totalSpace(boolean bInExternalStorage)
	{
		StatFs statFs = getStatFs(bInExternalStorage);
		return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
	}

	public static long freeSpace(boolean bInExternalStorage)
	{
		StatFs statFs = getStatFs(bInExternalStorage);
		// This counts the blocks available to apps, not every free block, so blocks held back for
		// the system count as busy.
		return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
	}

	public static long busySpace(boolean bInExternalStorage)
	{
		return totalSpace(bInExternalStorage) - freeSpace(bInExternalStorage);
	}

	private static StatFs getStatFs(boolean bInExternalStorage)
	{
		File dir = bInExternalStorage ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
		return new StatFs(dir.getPath());
	}
}
