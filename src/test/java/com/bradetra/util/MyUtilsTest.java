/*
 * Checks MyUtils and the classes DiskStat, hskDataManage and HttpDownloader on inputs the player
 * meets. These are colour strings, config.dat contents, zip archives, folders with odd names, and
 * a download resumed against a server that ignores ranges. Files are made in a JUnit
 * TemporaryFolder. HTTP goes to a local server from Host.serve(), which the test stops at the end.
 */
package com.bradetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.bradetra.adplayer.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MyUtils' rules that the player's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void coloursComeFromHashStrings() {
		assertEquals(Color.RED, MyUtils.getColorFromStr("#FF0000"));
		// Eight hex digits are read with alpha first; three digits or an empty string give 0
		// rather than an exception.
		assertEquals(0x80FFFFFF, MyUtils.getColorFromStr("#80FFFFFF"));
		assertEquals(0, MyUtils.getColorFromStr("#FFF"));
		assertEquals(0, MyUtils.getColorFromStr(""));
		try {
			MyUtils.getColorFromStr("FF0000");
			fail();
		} catch (IllegalArgumentException e) {
			// a colour must start with '#'
		}
	}

	@Test
	public void configDatGivesNameGroupAndMemo() throws Exception {
		File dat = tmp.newFile("config.dat");
		// A missing memo gives an empty string, while a missing file or content that is not JSON
		// gives null for the name.
		Files.write(dat.toPath(), "{\"name\":\"门厅\",\"group\":\"hall\"}".getBytes("UTF-8"));
		assertEquals("门厅", MyUtils.getMyName(dat.getPath()));
		assertEquals("hall", MyUtils.getMyGroupName(dat.getPath()));
		assertEquals("", MyUtils.getMyMemo(dat.getPath()));
		assertNull(MyUtils.getMyName(new File(tmp.getRoot(), "none.dat").getPath()));
		Files.write(dat.toPath(), "name=x".getBytes());
		assertNull(MyUtils.getMyName(dat.getPath()));
	}

	private File zip(String... entries) throws Exception {
		// Each file entry holds its own name as its bytes, and a name ending in / is written as an
		// empty directory entry.
		File z = tmp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(z))) {
			for (String e : entries) {
				out.putNextEntry(new ZipEntry(e));
				if (!e.endsWith("/"))
					out.write(e.getBytes());
				out.closeEntry();
			}
		}
		return z;
	}

	@Test
	public void zipEntriesAreKeptInsideTheTarget() throws Exception {
		File out = tmp.newFolder("out");
		MyUtils.UnZipFolder(zip("site/", "site/index.html").getPath(), out.getPath());
		assertEquals("site/index.html", new String(Files.readAllBytes(new File(out, "site/index.html").toPath())));
		try {
			// An entry that climbs out with .. must raise IOException and must write nothing
			// beside the target folder.
			MyUtils.UnZipFolder(zip("../evil.txt").getPath(), out.getPath());
			fail();
		} catch (java.io.IOException e) {
			assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
		}
	}

	@Test
	public void storageChecksTakeOddFolderNamesAndEmptyPaths() throws Exception {
		assertTrue(MyUtils.canWrite_java(tmp.newFolder("A(udisk)").getPath()));
		// A null path gives 0 percent free rather than an error.
		assertEquals(0, new DiskStat(null).getFreeSpacePercentage(), 0);
		// the sub-screen copy lists the files of sub folders too, without their id prefix
		File src = tmp.newFolder("subad1");
		new File(src, "clips").mkdirs();
		Files.write(new File(src, "clips/0123_clip.mp4").toPath(), "v".getBytes());
		Files.write(new File(src, "9_a.jpg").toPath(), "p".getBytes());
		// Listed paths are relative to the source folder with a leading slash; they are compared
		// as sets, so their order does not matter.
		List<String> files = new hskDataManage(null, 0, null).getDirFiles(src.getPath(), src.getPath());
		assertEquals(new HashSet<String>(Arrays.asList("/clips/clip.mp4", "/a.jpg")), new HashSet<String>(files));
	}

	@Test
	public void aResumedDownloadFromAServerWithoutRangesHoldsTheBodyOnce() throws Exception {
		HttpServer server = Host.serve("/f.txt", "hello world");
		File saved = tmp.newFile("f.txt");
		// The saved file already holds the first three bytes of the body.
		Files.write(saved.toPath(), "hel".getBytes());
		final CountDownLatch done = new CountDownLatch(1);
		HttpDownloader.download(RuntimeEnvironment.getApplication(), "http://localhost:" + server.getAddress().getPort() + "/f.txt",
				saved.getPath(), false, new HttpDownloader.Callback() {
					public void onStart(String url) {}
					public void onProgress(String url, float value) {}
					// Either outcome releases the latch, so the file's content decides the test,
					// not which callback ran.
					public void onError(int errorCode) { done.countDown(); }
					public void onComplete(String url, String filepath, boolean isOk) { done.countDown(); }
				});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		server.stop(0);
		// The whole body must appear once, not appended after the three bytes already saved.
		assertEquals("hello world", new String(Files.readAllBytes(saved.toPath())));
	}
}
