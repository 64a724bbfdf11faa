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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MyUtils' rules that the player's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void coloursComeFromHashStrings() {
		assertEquals(Color.RED, MyUtils.getColorFromStr("#FF0000"));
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
		Files.write(dat.toPath(), "{\"name\":\"门厅\",\"group\":\"hall\"}".getBytes("UTF-8"));
		assertEquals("门厅", MyUtils.getMyName(dat.getPath()));
		assertEquals("hall", MyUtils.getMyGroupName(dat.getPath()));
		assertEquals("", MyUtils.getMyMemo(dat.getPath()));
		assertNull(MyUtils.getMyName(new File(tmp.getRoot(), "none.dat").getPath()));
		Files.write(dat.toPath(), "name=x".getBytes());
		assertNull(MyUtils.getMyName(dat.getPath()));
	}

	private File zip(String... entries) throws Exception {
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
			MyUtils.UnZipFolder(zip("../evil.txt").getPath(), out.getPath());
			fail();
		} catch (java.io.IOException e) {
			assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
		}
	}
}
