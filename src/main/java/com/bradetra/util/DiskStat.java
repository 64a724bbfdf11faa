/*
 * Reports the free and total space of one filesystem path through Android's StatFs, as raw bytes,
 * whole KB/MB/GB, one-decimal GB strings or percentages. The constructor fixes the path once, and
 * every getter queries StatFs again, so the values follow the disk as it fills.
 */
package com.bradetra.util;

import android.os.Environment;
import android.os.StatFs;

import java.text.DecimalFormat;

public class DiskStat {

	private static final long SIZE_KB = 1024L;
	private static final long SIZE_MB = SIZE_KB * SIZE_KB;
	private static final long SIZE_GB = SIZE_MB * SIZE_KB;
	private String 			_disk;

	/**
	 * Removes every "imyad/" segment from the given path before storing it. A null path is kept as
	 * it is, and the byte counts are then 0.
	 */
	public DiskStat(String disk) {
		_disk = null;
		if (disk != null && disk.contains("imyad/")) {
			String fixed = disk.replace("imyad/", "");
			MyLog.d("DiskStat", "fix " + disk + "to " + fixed);
			disk = fixed;
		}
		_disk = disk;
	}

	/**
	 * Free bytes are the available blocks times the block size. A null or empty path gives 0.
	 */
	private long getAvailableSpaceBytes() {
		long value = 0L;
		if (_disk != null && _disk.length() >= 1) {
			try {
				StatFs sPath = new StatFs(_disk);
				long availBlocks = sPath.getAvailableBlocks();
				long blockSize = sPath.getBlockSize();
				value = availBlocks * blockSize;
			} catch (Exception e) {
				// unreadable path: report no space
			}
		}
		return value;
	}

	/**
	 * Integer division truncates, so 1.5 GB free returns 1 here and 1536 from the MB getter.
	 */
	public long getAvailableSpaceGB() {
		return getAvailableSpaceBytes() / SIZE_GB;
	}

	public long getAvailableSpaceKB() {
		return getAvailableSpaceBytes() / SIZE_KB;
	}

	public long getAvailableSpaceMB() {
		return getAvailableSpaceBytes() / SIZE_MB;
	}

	public String getFreeDiskSpace() {
		//get available space in GB (x.xGB)
		DecimalFormat format = new DecimalFormat("0.0");
		// One decimal of GB, so 1.5 GB free is shown as "1.5GB".
		return format.format((double) getAvailableSpaceBytes() / SIZE_GB) + "GB";
	}

	/**
	 * Returns the free share of the total on a 0–100 scale: 25 GB free of 100 GB gives 25.0. A
	 * zero total returns 0 instead of dividing.
	 */
	public float getFreeSpacePercentage() {
		long available = getAvailableSpaceBytes();
		long total = getTotalSpaceBytes();
		return total > 0 ? (available * 100f) / total : 0;
	}

	public String getTotalDiskSpace() {
		//get total space in GB (x.xGB)
		DecimalFormat format = new DecimalFormat("0.0");
		return format.format((double) getTotalSpaceBytes() / SIZE_GB) + "GB";
	}

	private long getTotalSpaceBytes() {
		long value = 0L;
		if (_disk != null && _disk.length() >= 1) {
			
			StatFs sPath = new StatFs(_disk);
			long totalBlocks = sPath.getBlockCount();
			long blockSize = sPath.getBlockSize();
			value = totalBlocks * blockSize;
		}
		return value;
	}

	public long getTotalSpaceGB() {
		return getTotalSpaceBytes() / SIZE_GB;
	}

	public long getTotalSpaceKB() {
		return getTotalSpaceBytes() / SIZE_KB;
	}

	public long getTotalSpaceMB() {
		return getTotalSpaceBytes() / SIZE_MB;
	}

	/**
	 * Derived from the free share, so a zero total reports 100 percent used.
	 */
	public float getUsedSpacePercentage() {
		return 100 - getFreeSpacePercentage();
	}


	private boolean hasExternalSpace() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}
}
