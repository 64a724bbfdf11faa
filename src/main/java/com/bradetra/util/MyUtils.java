/*
 * Collects static helpers for an Android player device: reading and writing files as text or
 * bytes, copying and moving files and folders, unpacking zip archives, reading key=value and JSON
 * settings, installing and launching APKs, and choosing a writable storage mount. Several helpers
 * build shell command strings and hand them to MyRoot.execCommand or execCommand_noReturn rather
 * than using Java file APIs. Storage selection starts in getAvailableStorage. It either reads
 * mount paths from jzds.config or picks a per-platform candidate list from DeviceInfo. Each
 * candidate is checked against /proc/mounts with isStorageDev and probed with a test file through
 * canWrite, with getStorage_default as the fallback. No state is kept between calls beyond the
 * files read and written.
 */
package com.bradetra.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.bradetra.adplayer.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUtils {
	static final String TAG = "MyUtils";
	
	/**
	 * Strings shorter than six characters return 0, which is transparent black, without being
	 * parsed. Longer ones go to Color.parseColor, so "#FF0000" gives opaque red, and an unknown
	 * string of six or more characters makes parseColor throw IllegalArgumentException. A null
	 * colorVal throws NullPointerException at length().
	 */
	public static int getColorFromStr(String colorVal) {
		if(colorVal.length() < 6) {
			return 0;
		}
		return Color.parseColor(colorVal);
	}
	
	/**
	 * Appends to the file and creates it when absent. The text is encoded with the platform
	 * default charset by getBytes(). Null data, or any exception while opening or writing, gives
	 * false.
	 */
	public static boolean appendFile_nocoding(String fileName, String data){
		if(data != null) {
			try {
				byte[] b = data.getBytes();
				FileOutputStream out = new FileOutputStream(fileName, true);
				out.write(b);
				out.close();
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;		
	}
	
	/**
	 * Same as appendFile_nocoding but truncates first, so the file ends up holding only data.
	 * saveMyName, canWriteExternalCard and canWrite_java write through this method.
	 */
	public static boolean saveFile_nocoding(String fileName, String data){
		if(data != null) {
			try{
			    byte[] b = data.getBytes();
			    FileOutputStream out = new FileOutputStream(fileName);
			    out.write(b);
			    out.flush();
			    out.close();
			    return true;
			}catch(FileNotFoundException e){
			    e.printStackTrace();    
			}catch(IOException e){
				e.printStackTrace(); 
			}
		}
		return false;		
	}
	
	/**
	 * Byte-array variant: writes the array as is, replacing any earlier content. A null array
	 * returns false and leaves the file untouched.
	 */
	public static boolean saveFile_nocoding_data(String fileName, byte data[]){
		if(data != null) {
			try{
			    FileOutputStream out = new FileOutputStream(fileName);
			    out.write(data);
			    out.flush();
			    out.close();
			    return true;
			}catch(FileNotFoundException e){
			    e.printStackTrace();    
			}catch(IOException e){
				e.printStackTrace(); 
			}
		}
		return false;		
	}
	
	/**
	 * Rebuilds the text line by line with "\n" after every line, so "a\r\nb" comes back as
	 * "a\nb\n" and a file without a final newline gains one. Any exception is swallowed, including
	 * a missing file or an unknown charset, and the text read so far is returned. An unreadable
	 * file therefore gives "" rather than null, which canWriteExternalCard, isStorageDev_java and
	 * get_storages_from_fstab depend on.
	 */
	public static String loadFile_coding(String fileName, String charset){
		String result = "";
		
		try {
			BufferedReader reader = new BufferedReader(new
									InputStreamReader(new FileInputStream(fileName), charset));
			
			String line = "";
			while((line = reader.readLine()) != null){
				result = result + line + "\n";
		    }
			reader.close();
		} catch(Exception e) {
			
		}
		return result;
	}
	
	/**
	 * The buffer size comes from available() right after opening. A null name, an empty file or
	 * any exception returns null instead of an empty array, and getMyValue and saveMyName test for
	 * that null.
	 */
	public static byte[] loadFile_nocoding(String fileName){
		byte[] buffer = null;
		try {
			if(fileName != null) {
				FileInputStream fin = new FileInputStream(fileName);
				int lenght = fin.available();
				if(lenght > 0) {
					buffer = new byte[lenght];
					// A single read() call fills the buffer.
					fin.read(buffer);
				}
				
				fin.close();
			}  	
		} catch(Exception e) {
			
		}
		return buffer;		
	}
	
	/**
	 * dst is deleted before the shell "mv src dst" runs, so the exists() check afterwards can't be
	 * satisfied by a stale file. The return value only says that dst exists; the command output is
	 * ignored.
	 */
	public static boolean mvFile(String src,String dst){
		String cmd="mv " +src+" "+dst;
		File f = new File(dst);
		
		f.delete();
		MyRoot.execCommand(cmd);

		return f.exists();
	}
	
	/**
	 * Same delete-then-check pattern as mvFile, but with cp, so src stays in place.
	 */
	public static boolean cpFile(String src,String dst){
		String cmd="cp " +src+" "+dst;
		File f = new File(dst);
		
		f.delete();
		MyRoot.execCommand(cmd);

		return f.exists();
	}
	
	/**
	 * Plain Java stream copy that overwrites newPath. A missing oldPath returns false without
	 * creating newPath, and any exception during the copy also returns false.
	 */
	public static boolean copyFile(String oldPath, String newPath) { 
		boolean bRet=false;
		try { 
			File oldfile = new File(oldPath); 
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath); 
				FileOutputStream fs = new FileOutputStream(newPath); 
				byte[] buffer = new byte[8092]; 
				int length; 
				// read returns -1 at end of stream, and each chunk writes only the length bytes
				// actually read, so the last partial chunk adds no padding.
				while ( (length = inStream.read(buffer))!= -1) { 
					fs.write(buffer, 0, length); 
				}
				inStream.close(); 
				fs.flush(); 
				fs.close();
				bRet = true;
	        } 
		} catch (Exception e) { 
			e.printStackTrace(); 
		} 
		
		return bRet;
	} 
	
	/**
	 * Creates toDir and its parents, copies each regular file with copyFile, and recurses into
	 * each subfolder. The return value is the number of entries listed directly in fromDir, not
	 * the number of files copied, and it ignores copy failures. It is 0 when fromDir can't be
	 * listed.
	 */
	public static int copyDir(String fromDir, String toDir) { 
		int  count=0; 
		(new File(toDir)).mkdirs(); 
		File[] file = (new File(fromDir)).listFiles(); 
		for (count = 0; file != null && count < file.length; count++) { 
			if (file[count].isFile()) { 
				MyUtils.copyFile(file[count].getAbsolutePath(), 
						toDir + File.separator+ file[count].getName()); 
			} 
			if (file[count].isDirectory()) { 
				MyUtils.copyDir(fromDir + "/" + file[count].getName(), 
						toDir+"/"+file[count].getName()); 
			} 
		} 

		return count;  
	}
	
	/**
	 * Parses s as an integer byte rate and scales it in steps of 1024. Values above 1048576 show
	 * MBps and values above 1024 show KBps. So "1536" gives 1.5 and "1.5KBps", "2097152" gives
	 * "2.0MBps", and exactly "1024" stays "1024.0Bps".
	 */
	public static String formatNumber_str_bps(String s)
	{
		String sReturn = null;
		DecimalFormat fnum = new DecimalFormat("#.0");
		Integer mem = 0;
		String sDanwe = "Bps";

		try {
			mem = Integer.valueOf(s);
		} catch (Exception e) {
			mem = 0;
		}

		double tmpmem = mem;
		if(mem > 1024*1024) {
			tmpmem /= (1024.0*1024.0);
			sDanwe = "MBps";
		} else if(mem > 1024) {
			tmpmem /= (1024.0);
			sDanwe = "KBps";
		}
		// Zero or negative rates skip formatting and give "0Bps"; positive ones always carry one
		// decimal digit from the "#.0" pattern, e.g. 512 gives "512.0Bps".
		sReturn = ((mem > 0) ? fnum.format(tmpmem) : "0") + sDanwe;
        return sReturn;
	}
	
	/**
	 * Returns the trimmed text after "=" on the first line that starts with key and whose text
	 * before its first "=" trims to exactly key. With key "volume", the line "volume = 30" gives
	 * "30", while "volume2=5" is skipped because "volume2" is not "volume". Null arguments, an
	 * unreadable file or no match give null. Lines indented before the key never match, because
	 * startsWith is used.
	 */
	public static String cfgGetValue(String cfgPath, String key) {
		String value=null;
		if(cfgPath!=null&&key!=null) {
			try{
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(
								new FileInputStream(cfgPath)));
				String lineTxt = null;
				while((lineTxt = reader.readLine())!= null)  
				{  
					if(lineTxt.startsWith(key)) {
						// The line already starts with key, so indexOf(key) is 0 and subStr is the
						// whole line.
						String subStr=lineTxt.substring(lineTxt.indexOf(key));
						int pos=subStr.indexOf("=");
						if(pos<0 || !subStr.substring(0, pos).trim().equals(key)) {
							continue;
						}
						value=subStr.substring(pos+1);
						
						value = value.trim();
						break;
					}
				}  
				reader.close(); 
			}catch(Exception e)
			{
				
			}
		}
		
		return value;
	}

	public static boolean canWrite(String path){
		return canWrite_java(path);
	}
	
	/**
	 * Looks in platform.xml for the WRITE_EXTERNAL_STORAGE entry up to its closing </permission>
	 * and returns true when that block mentions media_rw. indexStart must be above 0, so an
	 * unreadable file, which gives "", or a match at offset 0 returns false. With bFixed set and
	 * the group missing, it writes a copy with a media_rw group tag inserted just before
	 * </permission>, installs it through a shell chain, and checks again.
	 */
	public static boolean canWriteExternalCard(boolean bFixed){
		boolean bRet=false;
        String cfg=loadFile_coding("/system/etc/permissions/platform.xml","UTF-8");
        
		int indexStart = cfg.indexOf("android.permission.WRITE_EXTERNAL_STORAGE");
		if(indexStart > 0) {
			int indexEnd = cfg.indexOf("</permission>", indexStart);
			if(indexEnd >= 0) {
				String cfgItem = cfg.substring(indexStart, indexEnd);
				if(cfgItem.contains("media_rw")) {
					bRet = true;
				} else if(bFixed){
					//需要修改
					String cmd = "mount -o remount,rw /system;" +
							"cp " + "/data/local/platform.xml" + " " + "/system/etc/permissions/platform.xml" + ";" + 
							"sync;mount -o remount,ro /system;" +
							"rm -f " + "/data/local/platform.xml" + ";" + 
							"sync;";
					// 增加 gid
					String cfg_mod = 
							cfg.substring(0, indexEnd) + "<group gid=\"media_rw\" />" + cfg.substring(indexEnd);
					// The edited copy is staged in /data/local because the cp in cmd reads it from
					// there.
					MyUtils.saveFile_nocoding("/data/local/platform.xml", cfg_mod);
					// The order matters: the cp only succeeds after /system is remounted
					// read-write. sync flushes the copy before /system returns to read-only, and
					// flushes again after the staging file is removed.
					MyRoot.execCommand(cmd);
					
					// 再检测一次
					bRet = canWriteExternalCard(false);
				}
			}
		}

		return bRet;
	}
	
	/**
	 * Writes a probe named "test_flag" plus the current millis into the folder with
	 * saveFile_nocoding, falling back to createNewFile if nothing appeared. It reports
	 * File.canWrite on the probe and then deletes it. A null or empty path gives false, and so
	 * does a one-character path such as "/", because the inner test needs a length above 1. The
	 * folder is never created here, so a missing folder gives false.
	 */
	public static boolean canWrite_java(String fileName){
		boolean bRet=false;
		
		if(fileName != null && fileName.length()>=1) {
			String flag="test_flag" + System.currentTimeMillis();
			String testFile = fileName + "/" + flag;
			
			if(fileName != null && fileName.length() > 1) {
				MyUtils.saveFile_nocoding(testFile, testFile);
				File file = new File(testFile);
				if(! file.exists()) {
					try {
						file.createNewFile();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(file.canWrite()) {
					bRet = true;
				}
				
				if(file.exists()) {
					file.delete();
				}
				file = null;
			}
		}
		
		return bRet;
	}
	
	/**
	 * Shell variant: touches a timestamp-named probe and lists it. The folder counts as writable
	 * when the ls output holds the probe name and no "No such file or directory". The probe is
	 * then removed. Parentheses in the touch and ls commands are backslash-escaped so paths like
	 * "/mnt/usb_storage/A(udisk)" reach the shell as one word.
	 */
	private static boolean canWrite_shell(String fileName){
		boolean bRet = false;
		String flag="test_flag" + System.currentTimeMillis();
		String paramStrTouch = "touch " + fileName + "/" + flag + ";";
		String paramStrLs = "ls  " + fileName + "/" + flag + ";";
		String paramStrRm = "rm  " + fileName + "/" + flag + ";";
		
		paramStrTouch = paramStrTouch.replace("(", "\\(");
		paramStrTouch = paramStrTouch.replace(")", "\\)");
		paramStrLs = paramStrLs.replace("(", "\\(");
		paramStrLs = paramStrLs.replace(")", "\\)");
		
		if(fileName != null && fileName.length() > 1) {
			MyRoot.execCommand(paramStrTouch);
			String strTmp = MyRoot.execCommand(paramStrLs);
			if (strTmp.contains(flag)
					&& ! strTmp.contains("No such file or directory")) {
				bRet = true;
			}
			MyRoot.execCommand(paramStrRm);
		}
		
		return bRet;
	}
	
	public static void stopApk(String apkPackageName) 
	{
		// execCommand_noReturn is used, so no output or exit status comes back.
		MyRoot.execCommand_noReturn("am force-stop  " + apkPackageName);
	}
	
	/**
	 * Builds two shell commands: a chmod 777 on the APK, then a pm install with -d, -r and -f.
	 * When bUpdate is set, the same command string uninstalls the package before installing.
	 * Nothing runs when apkPathName is null, but the install command and the elapsed time are
	 * still logged. apkClassName only appears in the log line.
	 */
	public static void intstallApk(boolean bUpdate, String apkPathName,
			String apkPackageName, String apkClassName)
	{
		long tmStart = System.currentTimeMillis();
		
		String exec2, exec3;
		exec2 = "chmod 777 " + apkPathName + ";";
		exec3 = "pm install -d -r -f " + apkPathName + ";";
		if(bUpdate) {
			exec3 = "pm uninstall  " + apkPackageName + ";" 
					+ "pm install -d -r -f " + apkPathName + ";";
		}
		
		if(DeviceInfo.sdkVer() < DeviceInfo.ANDROID_API_4_2_x) {
			// Below DeviceInfo.ANDROID_API_4_2_x, "pm install -d -r -f x" becomes "pm install -r
			// -f x". In the update form only the install part contains " -d ", so the uninstall
			// part is unchanged.
			exec3 = exec3.replace(" -d ", " ");
		}
		
		MyLog.d(TAG, exec3 + " pkgid=" + apkPackageName + " clsid=" + apkClassName);
		if(apkPathName != null) {
			String ret2 = MyRoot.execCommand(exec2);
			String ret3 = MyRoot.execCommand(exec3);
	
			MyLog.d(TAG, exec2 + ":" + ret2);
			MyLog.d(TAG, exec3 + ":" + ret3);
		}
		
		long tmEnd = System.currentTimeMillis();
		MyLog.d(TAG, "install apk(" + apkPathName 
				+ "), cost time " + (tmEnd-tmStart)  + "ms!");
	}	
	
	/**
	 * With a class name it starts that component as "am start -n package/class"; without one only
	 * the package name is passed to am start. Output is not awaited.
	 */
	public static void runApk(String apkPackageName, String apkClassName) 
	{
		String exec = "am start " + apkPackageName;
		
		if(apkClassName != null) {
			exec = "am start -n " + apkPackageName + "/" + apkClassName;
		}
		
		MyRoot.execCommand_noReturn(exec);
	}
	
	/**
	 * Extracts every entry under outPathString, making folders for directory entries and copying
	 * file entries in 1 KB reads. Every target goes through zipEntryTarget first, so one entry
	 * that resolves outside the output folder throws IOException and stops the rest. Parent
	 * folders of file entries are not created here, so createNewFile throws when a file entry
	 * comes before its folder's entry. All exceptions propagate to the caller.
	 */
	public static void UnZipFolder(String zipFileString, String outPathString)
			throws Exception {
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(
				zipFileString));
		ZipEntry zipEntry = null;
		
		while ((zipEntry = inZip.getNextEntry()) != null) {
			String szName = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				// strip the trailing '/' from the folder name
				szName = szName.substring(0, szName.length() - 1);
				File folder = zipEntryTarget(outPathString, szName);
				folder.mkdirs();
			} else {
				File file = zipEntryTarget(outPathString, szName);
				// createNewFile only returns false when the file already exists; the
				// FileOutputStream below truncates it in either case, so existing files are
				// overwritten.
				file.createNewFile();
				// get the output stream of the file
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				// read (len) bytes into buffer
				while ((len = inZip.read(buffer)) != -1) {
					// write (len) byte from buffer at the position 0
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		inZip.close();
	}	
	
	/**
	 * Compares canonical paths: the target must equal the canonical output folder or start with it
	 * plus a separator. With output "/data/out", "a/b.txt" resolves to "/data/out/a/b.txt" and
	 * passes, while "../x" resolves to "/data/x" and throws. The separator suffix stops a sibling
	 * such as "/data/outer" from passing the prefix test for "/data/out".
	 */
	private static File zipEntryTarget(String outPathString, String szName) throws IOException {
		File target = new File(outPathString + File.separator + szName);
		String base = new File(outPathString + File.separator).getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target folder: " + szName);
		}
		return target;
	}
	
	public static String getMyName(String path) {
		return getMyValue("name", path);
	}
	
	public static String getMyGroupName(String path) {
		return getMyValue("group", path);
	}
	
	public static String getMyMemo(String path) {
		return getMyValue("memo", path);
	}
	
	/**
	 * Reads the file as bytes, decodes them as UTF-8, parses a JSON object and returns the value
	 * for key. A missing key gives "", while a missing or empty file or invalid JSON gives null.
	 * getMyName, getMyGroupName and getMyMemo are this call with "name", "group" and "memo".
	 */
	public static String getMyValue(String key, String path) {
		String retName = null;
		byte[] buffer = MyUtils.loadFile_nocoding(path);
		String str = null;
		
		if(buffer != null) {
			try {
				str = new String(buffer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if(str != null) {
				try {
					JSONObject jsonObject = new JSONObject(str);		
					retName = jsonObject.optString(key, "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return retName;
	}
	
	/**
	 * Starts from {"name":""} when the file can't be read, sets "name", and writes the whole
	 * object back, so other keys survive. It returns true once the write has been attempted,
	 * whatever saveFile_nocoding returns. Invalid JSON returns false and leaves the file as it
	 * was.
	 */
	public static boolean saveMyName(String path, String name) {
		byte[] buffer = MyUtils.loadFile_nocoding(path);
		String str = null;
		
		try {
			if(buffer == null) {
				String defaultStr = "{\"name\":\"\"}";
				// The default string is plain ASCII, so encoding it with the platform charset and
				// decoding as UTF-8 give the same text.
				buffer = defaultStr.getBytes();
			}
			str = new String(buffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if(str != null) {
			try {
				JSONObject jsonObject = new JSONObject(str);		
				String tmp = jsonObject.optString("name", "");
				jsonObject.put("name", name);	
				MyLog.d(TAG, "Modify name from " + tmp + " to " + name);
				MyUtils.saveFile_nocoding(path, jsonObject.toString());
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	private static boolean isStorageDev(String mntPath) { 
		return isStorageDev_java(mntPath);
	}
	
	/**
	 * True when a path of at least two characters appears in /proc/mounts after offset 0. This is
	 * a plain substring test, so "/mnt/usb" counts as mounted when "/mnt/usb/sda1" is listed. The
	 * "" entries used for disabled candidates always fail the length check.
	 */
	private static boolean isStorageDev_java(String mntPath) {
		if(mntPath != null && mntPath.length() >= 2) {
			String mounts = 
					loadFile_coding("/proc/mounts", "UTF-8");
			if(mounts.indexOf(mntPath) > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same substring test against the output of the shell "mount" command. It also remounts a
	 * matching path read-write before returning true.
	 */
	private static boolean isStorageDev_shell(String mntPath) {
		if(mntPath != null && mntPath.length() >= 2) {
			String command = "mount;";
			String mounts = MyRoot.execCommand(command);
			
			if(mounts.contains(mntPath)) {
				command = "mount -o remount,rw  " + mntPath + ";";
				MyRoot.execCommand(command);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Each getStorage_* helper walks a fixed candidate list in priority order and returns the
	 * first path that is both mounted and passes the write probe, or null. USB entries become ""
	 * when allowUsb is false, and isStorageDev rejects them, so the SD card paths are still tried.
	 * Here usbhost4 down to usbhost0 come before the SD card and /mnt/extsd/179_4.
	 */
	private static String getStorage_zhuirui_a20(boolean allowUsb) {
		String[] stores = {
				allowUsb ? "/mnt/usbhost4" : "",
				allowUsb ? "/mnt/usbhost3" : "",
				allowUsb ? "/mnt/usbhost2" : "",
				allowUsb ? "/mnt/usbhost1" : "",
				allowUsb ? "/mnt/usbhost0" : "",
				getSDCardPath(),
				"/mnt/extsd/179_4", 
			};
		String mnt = null;
		
		for(int i = 0; i < stores.length; i++) {
			String storage = stores[i];
			
			if(isStorageDev(storage) && canWrite(storage)) {
				mnt = storage;
				break;
			}
		}
		return mnt;
	}
	
	/**
	 * Different order from getStorage_zhuirui_a20: usbhost0 and usbhost2 first, then the SD card
	 * and /mnt/extsd/179_4, with usbhost3 and usbhost4 last. usbhost1 is not tried.
	 */
	private static String getStorage_hsk_a20(boolean allowUsb) {
		String[] stores = {
				allowUsb ? "/mnt/usbhost0" : "",
				allowUsb ? "/mnt/usbhost2" : "",
				getSDCardPath(),
				"/mnt/extsd/179_4", 				
				allowUsb ? "/mnt/usbhost3" : "",
				allowUsb ? "/mnt/usbhost4" : "",
			};
		String mnt = null;
		
		for(int i = 0; i < stores.length; i++) {
			String storage = stores[i];
			
			if(isStorageDev(storage) && canWrite(storage)) {
				mnt = storage;
				break;
			}
		}
		return mnt;
	}
	
	/**
	 * Same order as getStorage_zhuirui_a20; reached for ALLWINNERA33 and ALLWINNERA83.
	 */
	private static String getStorage_a33(boolean allowUsb) {
        String stores[] = {
        		allowUsb ? "/mnt/usbhost4" : "",
        		allowUsb ? "/mnt/usbhost3" : "",
        		allowUsb ? "/mnt/usbhost2" : "",
        		allowUsb ? "/mnt/usbhost1" : "",
        		allowUsb ? "/mnt/usbhost0" : "",
        		getSDCardPath(),
        		"/mnt/extsd/179_4", 
        	};
        String mnt = null;
        
        for(int i = 0; i < stores.length; i++) {
            String storage = stores[i];
            
            if(isStorageDev(storage) && canWrite(storage)) {
                mnt = storage;
                break;
            }
        }
        
        return mnt;	
	}
	
	/**
	 * Tries sda3 down to sda1 under /storage/external_storage, then the AMLOGICM6 SD path
	 * "/storage/external_storage/sdcard1".
	 */
	private static String getStorage_zc_m6(boolean allowUsb) {
        String stores[] = {
        		allowUsb ? "/storage/external_storage/sda3" : "",
        		allowUsb ? "/storage/external_storage/sda2" : "",
        		allowUsb ? "/storage/external_storage/sda1" : "",
        		getSDCardPath(),
        	};
        String mnt = null;
        
        for(int i = 0; i < stores.length; i++) {
            String storage = stores[i];
            
            if(isStorageDev(storage) && canWrite(storage)) {
                mnt = storage;
                break;
            }
        }
        
        return mnt;	
	}
	
	private static String getStorage_wm8880(boolean allowUsb) {
        String stores[] = {
    			allowUsb ? "/storage/udisk3" : "",
    			allowUsb ? "/storage/udisk2" : "",
    			allowUsb ? "/storage/udisk1" : "",
    			allowUsb ? "/storage/udisk" : "",
                getSDCardPath(),
            };
        String mnt = null;
        
        for(int i = 0; i < stores.length; i++) {
            String storage = stores[i];
            
            // Unlike the other platform lists, this one only checks the mount, so a mounted
            // read-only udisk can be returned.
            if(isStorageDev(storage)) {
            	mnt = storage;
            	break;
            }
        }
        return mnt;	
	}
	
	/**
	 * Tries sda4 down to sda1 under /mnt/usb, then getSDCardPath, which gives the default
	 * "/mnt/extsd" for MSTAR608.
	 */
	private static String getStorage_mstar608(boolean allowUsb) {
        String stores[] = {
    			allowUsb ? "/mnt/usb/sda4" : "",
    			allowUsb ? "/mnt/usb/sda3" : "",
    			allowUsb ? "/mnt/usb/sda2" : "",
    			allowUsb ? "/mnt/usb/sda1" : "",
                getSDCardPath(),
            };
        String mnt = null;
        
        for(int i = 0; i < stores.length; i++) {
            String storage = stores[i];
            
            if(isStorageDev(storage) && canWrite(storage)) {
            	mnt = storage;
            	break;
            }
        }
        return mnt;				
	}
	
	/**
	 * The parentheses in these names need no escaping, because isStorageDev and canWrite reach the
	 * file system through Java rather than the shell.
	 */
	private static String getStorage_rk3188(boolean allowUsb) {
        String stores[] = {
        		allowUsb ? "/mnt/usb_storage/A(udisk)" : "", 
        		allowUsb ? "/mnt/usb_storage/B(udisk)" : "", 
        		allowUsb ? "/mnt/usb_storage/C(udisk)" : "", 
        		allowUsb ? "/mnt/usb_storage/C(HDD)" : "", 
        		allowUsb ? "/mnt/usb_storage/B(HDD)"  : "", 
        		allowUsb ? "/mnt/usb_storage/A(HDD)" : "", 
                getSDCardPath(),
            };
        String mnt = null;
        
        for(int i = 0; i < stores.length; i++) {
            String storage = stores[i];
            
            if(isStorageDev(storage) && canWrite(storage)) {
                mnt = storage;
                break;
            }
        }
        
        return mnt;
	}
	
	/**
	 * AMLOGICM6, WM8880 and the two Rockchip platforms have their own SD paths; every other
	 * platform gets "/mnt/extsd".
	 */
	public static String getSDCardPath() {
		DeviceInfo.Platform pf = DeviceInfo.getPlatform();
		String sdcard = "/mnt/extsd";  // android 默认的sdcard1路径
		switch (pf) {
		case AMLOGICM6:
			sdcard = "/storage/external_storage/sdcard1";
			break;
		case WM8880:
			sdcard = "/storage/sdcard1";
			break;
		case ROCKCHIPS3066:
		case ROCKCHIPS3188:
			sdcard = "/mnt/external_sd";
			break;
		default:
			break;
		}
		return sdcard;
	}
	
	/**
	 * Substring test against "/mnt/sdcard", so "/mnt/sdcard/video" counts, and so does
	 * "/mnt/sdcard2". A null path throws NullPointerException.
	 */
	public static boolean isInnerSDCard(String path) {
		String sdpath= getInnerSDCard();
		return path.contains(sdpath);
	}
	
	/**
	 * Substring test against the platform SD path: "/mnt/extsd/ads" is true on a platform using
	 * the default. A null path gives false.
	 */
	public static boolean isSDCard(String path) {
		DeviceInfo.Platform pf = DeviceInfo.getPlatform();
		
		if(path == null) {
			return false;
		}
		
		String sdpath= getSDCardPath();
		return path.contains(sdpath);
	}
	
	// Storage paths read from jzds.config: usb_0..usb_3, sata_0, extsd, use_innersd
	public static String getAvailableStorage_jzds() {
		// Missing keys fall back to "" for the USB and SATA entries, which isStorageDev rejects,
		// and to "/mnt/extsd" for extsd. With an empty config, only the external SD can be chosen,
		// plus the inner card when use_innersd is 1. Each jzds_config_get_key_* call reads the
		// config file again.
		String sd_inner = getInnerSDCard();
		String sd_external = jzds_config_get_key_str("extsd", "/mnt/extsd");
		String udisk0 = jzds_config_get_key_str("usb_0", "");
		String udisk1 = jzds_config_get_key_str("usb_1", "");
		String udisk2 = jzds_config_get_key_str("usb_2", "");
		String udisk3 = jzds_config_get_key_str("usb_3", "");
		String sata0  = jzds_config_get_key_str("sata_0", "");
		// Only a value that parses to 1 enables it; "true" or "on" fail to parse and keep the
		// default 0.
		boolean use_innersd = 1 == jzds_config_get_key_int("use_innersd", 0);
		
		String[] stores = {
   			udisk0,
   			udisk1,
   			udisk2,
   			udisk3,
   			sata0, 
   			sd_external,
   			use_innersd ? sd_inner : "",
		};
		
		String mnt = null;
		for(int i = 0; i < stores.length; i++) {
			String storage = stores[i];
	
			if(isStorageDev(storage) && canWrite(storage)) {
				mnt = storage;
				break;
			}
		}
		
		return mnt;
	}
	
	/**
	 * When jzds_standard is 1 in jzds.config, the config-driven list alone decides, and null comes
	 * back when nothing matches. Otherwise the platform list is tried. When it gives null, or the
	 * platform has no case, getStorage_default runs with both USB and emulated storage enabled,
	 * whatever allowUsb was.
	 */
	public static String getAvailableStorage(boolean allowUsb, boolean allowEmulated) {
		String storage = null;
		DeviceInfo.Platform pf = DeviceInfo.getPlatform();
        DeviceInfo.Factory manufactor = DeviceInfo.getFactory();
        
        if(1 == jzds_config_get_key_int("jzds_standard", 0)) {
        	MyLog.d(TAG, "getAvailableStorage, USE JZDS STANDARD!!!");
        	storage = getAvailableStorage_jzds();
        	
        } else {
	        switch(pf) {
	        case AMLOGICM6:
	        	storage = getStorage_zc_m6(allowUsb);
	            break;
	        case ROCKCHIPS3066:
	        case ROCKCHIPS3188:
	        	storage = getStorage_rk3188(allowUsb);
	            break;
	        case ALLWINNERA33:
	        case ALLWINNERA83:
	        	storage = getStorage_a33(allowUsb);
	        	break;
	        case ALLWINNERA10:
	        case ALLWINNERA20:
	        case ALLWINNERA31:
	        	// Allwinner A10, A20 and A31 boards use the HSK order when DeviceInfo reports that
	        	// factory, and the zhuirui order otherwise.
	        	if(manufactor == DeviceInfo.Factory.HSK) {
	        		storage = getStorage_hsk_a20(allowUsb);	
	        	} else {
	        		storage = getStorage_zhuirui_a20(allowUsb);
	        	}
	        	break;
	        case MSTAR608:
	        	storage = getStorage_mstar608(allowUsb);
	        	break;
	        case WM8880:
	        	storage = getStorage_wm8880(allowUsb);
	        	break;
	        default:
	            break;
	        }
	        
	        if(storage == null) {
	        	storage = getStorage_default(true/*allowUsb*/, true/*allowEmulated*/);
	        }
		}
        
		return storage;
	}

	/**
	 * Returns the absolute paths of subfolders of path whose names start with strFilter, or of all
	 * subfolders when strFilter is null, in listFiles order. When path is not a folder, can't be
	 * listed, or nothing matches, it returns null rather than an empty array.
	 */
	static String[] get_storage_dyn_usb(String path, String strFilter)
	{
		List<String> plist = new ArrayList<String>();
		String[] pdior=null;
		File F = new File(path);
		if (F.isDirectory())
		{
			File f[] = F.listFiles();
			for (int i = 0; (f!=null) && i < f.length; i++) {
				String fn = f[i].getName();
				String fp = f[i].getAbsolutePath();
				File ff = new File(fp);
				if(strFilter != null && fn.startsWith(strFilter)) {
					if(ff.isDirectory()) {
						plist.add(fp);
					}
				} else if(strFilter == null) {
					if(ff.isDirectory()) {
						plist.add(fp);
					}
				}
			}
		}
		pdior = new String[plist.size()];
		if(plist.size() > 0) {
			pdior = plist.toArray(pdior);
		} else {
			pdior = null;
		}
		return pdior;
	}
	
	/**
	 * Returns the mount point of the first /proc/mounts line whose device starts with dev_prefix
	 * and whose mount point contains path_prefix_filter anywhere, not just at the start. For
	 * example, "/dev/block/vold/8:1 /mnt/usbdisk vfat ..." with "/dev/block/vold/" and "/usbdisk"
	 * gives "/mnt/usbdisk". No match or an unreadable file gives null.
	 */
	public static String get_storage_by_mount_path(String dev_prefix, String path_prefix_filter) {
		String storage_path = null;
        File file = new File("/proc/mounts");
        BufferedReader bufferedReader = null;
        try{
        	bufferedReader = new BufferedReader(new FileReader(file));
        	String line = null;
			while((line = bufferedReader.readLine()) != null){
				// The limit of 6 keeps any trailing text in the last field. Only the device and
				// mount point are used, and lines with fewer than three fields are skipped.
				String fields[] = line.split("\\s+", 6);
				if (fields.length<3)
					continue;
				String dev = fields[0];
				String pathString = fields[1];
				if(dev.startsWith(dev_prefix) && pathString.contains(path_prefix_filter)){
					storage_path = pathString;
					break;
				}
			}
		} catch(FileNotFoundException e){
			e.printStackTrace();
		} catch(IOException e){
			e.printStackTrace();
		} finally {
			if(bufferedReader != null){
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        
        return storage_path;
	}
	
	/**
	 * Works in three stages, each tried only when the earlier one found nothing. First come the
	 * mount points from vold.fstab in get_storages_from_fstab order, which must be mounted and
	 * writable. Next comes a long list of candidates with the same checks. Last come fixed sdcard
	 * paths that only need to pass the write probe.
	 */
	static String getStorage_default(boolean allowUsb, boolean allowEmulated) {
		String storage = null;
		String storage_vold = null;
		String storage_fuse = null;
		String[] ps_vold = get_storages_from_fstab();
		for(int i = 0; ps_vold != null && i < ps_vold.length; i++) {
			String path = ps_vold[i];
			if(isStorageDev_java(path) && canWrite_java(path)) {
				storage_vold = path;
				break;
			}
		}
		
		// Candidate order for the second stage: mounts found in /proc/mounts on vold and fuse
		// devices, fixed USB paths, /mnt/media_rw subfolders, SD card paths, emulated storage, and
		// the Environment external storage path last.
		if(storage_vold == null) { //如果本地没有可用存储，就使用默认的路径
			File file = Environment.getExternalStorageDirectory();
			String externSD = null;
			if (file != null) {
				externSD = file.getAbsolutePath();
			}
			List<String> plist = new ArrayList<String>();
	        String tmp = null;
	        
	        // OTG检测的目录
	        String[] ps2;
	        // Subfolders named usb* are preferred. Only when there are none are all subfolders
	        // taken as ps2, so at most one of the two lists is non-null.
	        String[] ps_media_rw = get_storage_dyn_usb("/mnt/media_rw/", "usb");
	        if(ps_media_rw == null) {
	        	ps2 = get_storage_dyn_usb("/mnt/media_rw/", null);
	        } else {
	        	ps2 = null;
	        }
	        
	        String udsda1_path = get_storage_by_mount_path("/dev/block/vold/", "/usbdisk");
	        String sdb_path = get_storage_by_mount_path("/dev/block/vold/", "/sdb");
	        String sda_path = get_storage_by_mount_path("/dev/block/vold/", "/sda");
	        String sdcard_path = get_storage_by_mount_path("/dev/block/vold/", "/sdcard");
	        String sdb_path2 = get_storage_by_mount_path("/dev/fuse", "/sdb");
	        String sda_path2 = get_storage_by_mount_path("/dev/fuse", "/sda");
	        String sdcard_path2 = get_storage_by_mount_path("/dev/fuse", "/sdcard");
	        
	        // An empty result is treated like null. When allowUsb is false, a found path is
	        // replaced by "", which later fails isStorageDev_java.
	        tmp = "". equals(udsda1_path) ? null : udsda1_path;
	    	if(tmp != null) {
	    		plist.add(allowUsb ? tmp : "");
	    	}
			
	        tmp = "". equals(sdb_path) ? null : sdb_path;
	    	if(tmp != null) {
	    		plist.add(allowUsb ? tmp : "");
	    	}
	    	
	        tmp = "". equals(sda_path) ? null : sda_path;
	    	if(tmp != null) {
	    		plist.add(allowUsb ? tmp : "");
	    	}
	    	
	        tmp = "". equals(sdcard_path) ? null : sdcard_path;
	    	if(tmp != null) {
	    		plist.add(allowUsb ? tmp : "");
	    	}
			
	        tmp = "". equals(sdb_path2) ? null : sdb_path2;
	    	if(tmp != null) {
	    		plist.add(allowUsb ? tmp : "");
	    	}
	        tmp = "". equals(sda_path2) ? null : sda_path2;
	    	if(tmp != null) {
	    		plist.add(allowUsb ? tmp : "");
	    	}
	        tmp = "". equals(sdcard_path2) ? null : sdcard_path2;
	    	if(tmp != null) {
	    		plist.add(allowUsb ? tmp : "");
	    	}
	        
			plist.add(allowUsb ? "/storage/udisk/sda4" : "");
			plist.add(allowUsb ? "/storage/udisk/sda3" : "");
			plist.add(allowUsb ? "/storage/udisk/sda2" : "");
			plist.add(allowUsb ? "/storage/udisk/sda1" : "");
			plist.add(allowUsb ? "/storage/udisk/sda" : "");
			plist.add(allowUsb ? "/storage/udisk3" : "");
			plist.add(allowUsb ? "/storage/udisk2" : "");
			plist.add(allowUsb ? "/storage/udisk1" : "");
			plist.add(allowUsb ? "/storage/udisk" : "");
			
			plist.add(allowUsb ? "/mnt/usbdisk/sda1" : "");
			
			plist.add(allowUsb ? "/mnt/usbdisk" : "");
			plist.add(allowUsb ? "/mnt/usb/sda4" : "");
			plist.add(allowUsb ? "/mnt/usb/sda3" : "");
			plist.add(allowUsb ? "/mnt/usb/sda2" : "");
			plist.add(allowUsb ? "/mnt/usb/sda1" : "");
			plist.add(allowUsb ? "/mnt/usb/sda" : "");
			plist.add(allowUsb ? "/mnt/sda/sda1" : "");
			plist.add(allowUsb ? "/mnt/sda/sda2" : "");
			plist.add(allowUsb ? "/mnt/sda2" : "");
			plist.add(allowUsb ? "/mnt/sda1" : "");
			plist.add(allowUsb ? "/mnt/sda" : "");

			plist.add(allowUsb ? "/mnt/usbhost1" : "");
			plist.add(allowUsb ? "/mnt/usbhost2" : "");
			plist.add(allowUsb ? "/mnt/usbhost3" : "");
			
			plist.add(allowUsb ? "/mnt/usb_storage/A(udisk)" : "");
			plist.add(allowUsb ? "/mnt/usb_storage/B(udisk)" : "");			
			plist.add(allowUsb ? "/mnt/usb_storage/C(udisk)" : "");
			
			plist.add(allowUsb ? "/mnt/usb_storage/C(HDD)" : "");				
			plist.add(allowUsb ? "/mnt/usb_storage/BHDD)" : "");
			plist.add(allowUsb ? "/mnt/usb_storage/A(HDD)" : "");
			
			plist.add(allowUsb ? "/storage/external_storage/sda3" : "");
			plist.add(allowUsb ? "/storage/external_storage/sda2" : "");				
			plist.add(allowUsb ? "/storage/external_storage/sda1" : "");
			
			plist.add(allowUsb ? "/mnt/usb_storage/USB_DISK3/udisk0" : "");
			plist.add(allowUsb ? "/mnt/usb_storage/USB_DISK2/udisk0" : "");				
			plist.add(allowUsb ? "/mnt/usb_storage/USB_DISK1/udisk0" : "");
			plist.add(allowUsb ? "/mnt/usb_storage/USB_DISK0/udisk0" : "");	
			
			if(ps_media_rw != null) {
				for(int i = 0; i < ps_media_rw.length; i++) {
					plist.add(ps_media_rw[i]);
				}
			}
	        if(ps2 != null) {
	        	for(int i = 0; i < ps2.length; i++) {
	        		plist.add(ps2[i]);
	        	}
	        }
			
			// These SD, OTG and emulated candidates, like the media_rw ones above, are added
			// whatever allowUsb is.
			plist.add("/mnt/media_rw/extsd");
			plist.add("/storage/external_storage/sdcard1");
			plist.add("/storage/usbotg");
			plist.add("/storage/external_sdcard");
			plist.add("/mnt/external_sd");
			plist.add("/mnt/extsd");
			plist.add("/storage/sdcard2");
			plist.add("/storage/sdcard1");
			plist.add("/storage/sdcard0");
			plist.add("/mnt/sdcard");
			
			// "path;mount point" entries: the path is written to, the mount point is checked
	    	plist.add("/storage/emulated/1" + ";" + "/storage/emulated");	
	    	plist.add("/storage/emulated/0" + ";" + "/storage/emulated");
			// When getExternalStorageDirectory gives null, "" is added instead, and it fails the
			// mount check.
			plist.add(externSD != null ? externSD : ""); // "" be last
			
	        String paths[] = new String[plist.size()];
	        plist.toArray(paths);
	        
	        for(int i = 0; i < paths.length; i++) {
	            String path = paths[i];
	            String pathDev = null;
	            
	            // Splits "path;mount" entries: "/storage/emulated/0;/storage/emulated" looks for
	            // "/storage/emulated" in /proc/mounts and probes "/storage/emulated/0". Entries
	            // without ';' use the same string for both checks.
	            int indexPos=path.indexOf(';');
	            if(indexPos>0) {
	            	pathDev=path.substring(indexPos+1);
	            	path=path.substring(0,indexPos);
	            }
	            
	            if(pathDev==null) {
	            	pathDev=path;
	            }
	            
	            if(isStorageDev_java(pathDev) && canWrite_java(path)) {
	            	storage_fuse = path;
	            	break;
	            }
	        }		    
		}
		
		// The fstab result wins when present; storage_fuse can only be set when storage_vold is
		// null.
		storage = ((storage_vold == null) ? storage_fuse : storage_vold);
		// Last resort: these paths are only probed for writing and are never looked up in
		// /proc/mounts.
		if(storage == null) {
			String[] ps = {
				"/mnt/sdcard",
				"/mnt/sdcard0",
				"/mnt/sdcard1",
				"/mnt/sdcard2",
				"/storage/sdcard",
				"/storage/sdcard0",
				"/storage/sdcard1",
				"/storage/sdcard2",
				"/sdcard",
			};
			
			for(int i = 0; ps != null && i < ps.length; i++) {
				String tmp = ps[i];
				if(canWrite_java(tmp)) {
					storage = tmp;
					break;
				}
			}
		}
		return storage;
	}
	
	/**
	 * Reads /etc/vold.fstab, or /system/etc/vold.fstab when the first gives no text. Each trimmed
	 * line is split on runs of spaces into device, label and mount point. Lines with an absolute
	 * mount point and no '#' on the device are gathered in four passes: udisk labels first, then
	 * labels that are none of udisk, flash or sdcard, then sdcard, then flash. The label tests
	 * don't overlap, so each line is added at most once. Tab-separated lines give fewer than three
	 * fields and are skipped. No qualifying line gives null.
	 */
	static String[] get_storages_from_fstab() {
		String devName, label, mntPath;
		List<String> plist = new ArrayList<String>();
		final String fName = "/etc/vold.fstab";
		String[] lines;
		String[] ps_vold;
		
		String fileData = MyUtils.loadFile_coding(fName, "UTF-8");
		// loadFile_coding returns "" rather than null on failure, so the length test is what
		// triggers the /system fallback.
		if(fileData == null || fileData.length() < 1) {
			fileData = MyUtils.loadFile_coding("/system" + fName, "UTF-8");
		}
		lines = fileData.split("\n");

        // u盘在最前面找
		for(int i = 0; i < lines.length; i++) {
            String[] strWhiteSpace = lines[i].trim().split(" +", 10);
            if (strWhiteSpace.length > 2) {
                devName = strWhiteSpace[0];
                label = strWhiteSpace[1];
                mntPath = strWhiteSpace[2];
                // A trimmed line split on " +" has no empty fields, so charAt(0) can't fail on any
                // of the three fields.
                if (devName.charAt(0) != '#' && mntPath.charAt(0) == '/' && label.startsWith("udisk")) {
                	plist.add(mntPath);
                }
            }
		}
		
		for(int i = 0; i < lines.length; i++) {
            String[] strWhiteSpace = lines[i].trim().split(" +", 10);
            if (strWhiteSpace.length > 2) {
                devName = strWhiteSpace[0];
                label = strWhiteSpace[1];
                mntPath = strWhiteSpace[2];
                if (devName.charAt(0) != '#' && mntPath.charAt(0) == '/' && (! label.startsWith("udisk")) 
                		&& (! label.startsWith("flash")) && (! label.startsWith("sdcard"))                   		
                		) {
                	plist.add(mntPath);           	
                }
            }
		}

		for(int i = 0; i < lines.length; i++) {
            String[] strWhiteSpace = lines[i].trim().split(" +", 10);
            if (strWhiteSpace.length > 2) {
                devName = strWhiteSpace[0];
                label = strWhiteSpace[1];
                mntPath = strWhiteSpace[2];
                if (devName.charAt(0) != '#' && mntPath.charAt(0) == '/' && label.startsWith("sdcard")) {
					plist.add(mntPath);
                }
            }
		}

		for(int i = 0; i < lines.length; i++) {
            String[] strWhiteSpace = lines[i].trim().split(" +", 10);
            if (strWhiteSpace.length > 2) {
                devName = strWhiteSpace[0];
                label = strWhiteSpace[1];
                mntPath = strWhiteSpace[2];
                if (devName.charAt(0) != '#' && mntPath.charAt(0) == '/' && label.startsWith("flash")
                		) {
                	plist.add(mntPath);
                }
            }
		}

		ps_vold = new String[plist.size()];
		if(plist.size() > 0) {
			ps_vold = plist.toArray(ps_vold);
		} else {
			ps_vold = null;
		}
		return ps_vold;
	}
	
	/*
	 * pm install -d -r -f <path_to_app.apk>
-l: 将app安装在/mnt/asec目录下
-r: 允许覆盖安装
-t: 允许安装检测apk
-s: 将app安装到sdcard上
-d: 允许降级覆盖安装
-g: 授予所有运行时权限
	 * 注意安装和卸载要root权限
	 */
	static void installOneAPK(String strRootCmdPath) {
		// Unlike intstallApk, this keeps -d on every API level and doesn't chmod the file first.
		String cmd = "pm install -d -r -f " + strRootCmdPath;
		Log.d("INSTALLAPK", cmd);
		MyRoot.execCommand(cmd);
	}

	/**
	 * Asks MyRoot.touch_test to create test_java.dat in each folder in order, and returns the
	 * first folder that passes, including its trailing "/". The two caller paths are tried last
	 * and are skipped when null. Null is returned when no folder passes.
	 */
	public static String getTmpFolder(String pathKeyValue1, String pathKeyValue2) {
		String path = null;
		String absPath;
		
		String[] paths = {"/data/local/tmp/",
				"/data/tmp/",
				"/data/local/",
				"/", 
				"/mnt/sdcard/", 
				"/sdcard/",
				pathKeyValue1 != null ? pathKeyValue1 + "/" : "",
				pathKeyValue2 != null ? pathKeyValue2 + "/" : "",
			};
		
		for(int i = 0; i < paths.length; i++) {
			if(paths[i].length() < 1) {
				continue;
			}
			absPath = paths[i] + "test_java.dat";
			if(MyRoot.touch_test(absPath)) {
				path = paths[i];
				break;
			}
		}
		
		return path;
	}
	
	
	/**
	 * Builds a report with STACK, SYSINFO, LINUX, VERINFO, CPUINFO and FSTAB sections separated by
	 * CRLF. VERINFO is one comma-separated line: the VerHistory maximum, the SDK int, the app
	 * version code, and the ROM version. The version code is empty when
	 * MainActivity.mainActivity() is null. Unreadable /proc or fstab files add "".
	 */
	public static String get_exception_data(String strExceptionInfo) {
		MainActivity app = MainActivity.mainActivity();
		String exceptionData="STACK:\r\n" + strExceptionInfo;
		exceptionData += "\r\nSYSINFO:\r\n" + SysVer.infoDump();
    	String strlinux = MyUtils.loadFile_coding("/proc/version", "UTF-8");
		exceptionData += "\r\nLINUX:\r\n" + strlinux;
    	String sdkvers =  String.valueOf(SysVer.sdkInt());
    	String verCode = app == null ? "" 
    			: String.valueOf(SysVer.swVersionCode(app.getApplicationContext()));
    	String verCodeHistory = VerHistory.get_max();
    	String romVer = SysVer.romVersion();
    	String cpuinfo = MyUtils.loadFile_coding("/proc/cpuinfo", "UTF-8");
    	String vold_fstab =  MyUtils.loadFile_coding("/etc/vold.fstab", "UTF-8");
		exceptionData += "\r\nVERINFO:\r\n" + verCodeHistory + "," + sdkvers + ","
				+ verCode + "," + romVer + "\r\n";
    	exceptionData += "CPUINFO:\r\n" + cpuinfo + "\r\n";
    	exceptionData += "FSTAB:\r\n" + vold_fstab + "\r\n";
    	
    	return exceptionData;
	}

    /** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dp2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 7dp at
        // density 1.5 gives 10.5 + 0.5 = 11.
        return (int) (dpValue * scale + 0.5f);  
    }  
  
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int px2dp(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Same rounding the other way: 15px at density 2.0 gives 7.5 + 0.5 = 8, and 100px gives
        // 50.
        return (int) (pxValue / scale + 0.5f);  
    } 
 
    /**
     * Kills wpa_supplicant when a wlan0 interface exists and rild when /dev/ttyUSB0 exists, each
     * with busybox killall and without waiting for output. Both checks run, so both daemons can be
     * killed in one call.
     */
    public static void auto_restart_network() {
    	if(new File("/sys/class/net/wlan0").exists()) {
    		MyLog.d(TAG, "RESET WIFI");
    		String exec = "busybox killall wpa_supplicant;";			
    		MyRoot.execCommand_noReturn(exec);	
    	}
    	
    	if(new File("/dev/ttyUSB0").exists()) {
    		MyLog.d(TAG, "RESET MOBILE CARD");
    		String exec = "busybox killall rild;";			
    		MyRoot.execCommand_noReturn(exec);	
    	}
    	
    }
    
    /**
     * Picks the first existing file among /proc/jzds.config, /etc/jzds.config and
     * /mnt/sdcard/jzds.config, then reads every line. Each line is split at its first "=". Keys
     * are trimmed and compared ignoring case, a key starting with ';' marks a comment, and values
     * are trimmed. Every match overwrites val, so the last occurrence wins. For example, "USB_0 =
     * /mnt/usbhost1" answers key "usb_0" with "/mnt/usbhost1". No file or no match gives null.
     */
    public static String jzds_config_get_key(String key) {
    	String val = null;
    	
		File jzds1 = null, jzds = null, jzds2 = null;
		jzds1 = new File("/proc/jzds.config");
		jzds = new File("/etc/jzds.config");
		jzds2 = new File("/mnt/sdcard/jzds.config");
		if(jzds1.exists()) {
			jzds = jzds1;
		} else if(jzds.exists()) {
			// /etc/jzds.config is kept
		} else if(jzds2.exists()) {
			jzds = jzds2;
		} else {
			jzds = null;
		} 

		BufferedReader br = null;
		if(jzds != null) {
			try {
				br = new BufferedReader(new FileReader(jzds));
				String line = null;
				while(br != null &&  null != (line = br.readLine())) {
					String[] kv = line.split("=", 2);
					// skip lines without a key/value pair
					if(kv.length > 1) {
						String k = kv[0];
						String v = kv[1];
						if(k != null && k.trim().length() > 0 && k.trim().charAt(0) != ';') {
							if(v != null) {
								v = v.trim();
							}
							if(k.trim().compareToIgnoreCase(key) == 0) {
								val = v;
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return val;
    }
    
    /**
     * Parses the value as a decimal int. A missing key or a value that won't parse returns init,
     * so "use_innersd=1" gives 1 and "use_innersd=on" gives the default.
     */
    public static int jzds_config_get_key_int(String key, int init) {    
    	int val = init;
    	String v = jzds_config_get_key(key);
    	
    	if(v != null) {
    		try {
    			val = Integer.valueOf(v);
    		} catch (NumberFormatException e) {
    			// an empty or non-numeric value keeps the default
    		}
    	}
    	
    	return val;
	}
    
    /**
     * A key present with an empty value returns "", not init; only a missing key or a missing
     * config file falls back to init.
     */
    public static String jzds_config_get_key_str(String key, String init) {    
    	String val = init;
    	String v = jzds_config_get_key(key);
    	
    	if(v != null) {
    		val = v;
    	}
    	
    	return val;
	}
    
    
    //判断app是否已在安装
    static boolean apk_is_installed(Context context, String pkgName, String[] ver) {
    	PackageInfo packageInfo;
    	PackageManager pm = context.getPackageManager();  
    	
    	boolean bInstalled = false;
    	try {
    		packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
    		if (packageInfo != null) {
    			bInstalled = true;
    			ver[0] = packageInfo.versionName;
    		}
    	} catch (PackageManager.NameNotFoundException e) {
    	}
    	
    	return bInstalled;
    	
    }
    
    
    /**
     * Reads the package name, versionName and first declared activity from the APK file. It
     * installs when the package is missing, or when the installed versionName differs at all,
     * older or newer, since only equality is tested. In the differing case intstallApk uninstalls
     * first. With bRun it then starts the app. The package name is returned; null means the
     * archive couldn't be parsed, and then nothing is installed or run.
     */
    public static String apk_install_exec(Context context, String apkFileName, boolean bRun) {
    	PackageManager pm = context.getPackageManager();
		String apkVerArchive = null, apkVerInstalled[] = new String[1];  
		PackageInfo info = pm.getPackageArchiveInfo(apkFileName, PackageManager.GET_ACTIVITIES);  
		String pkgName = null;
		String clsName = null;
		
		if (info != null) { 
		    ApplicationInfo appInfo = info.applicationInfo;  
		    apkVerArchive = info.versionName;
		    // With no declared activities clsName stays null, and runApk falls back to "am start
		    // package".
		    if (info.activities != null && info.activities.length > 0) 
		    	clsName = info.activities[0].name;  
		    pkgName = appInfo.packageName;  
		}
		if(pkgName != null) {
			boolean isInstalled = apk_is_installed(context, pkgName, apkVerInstalled);
			
			boolean bUpdate = false;
			// When either version is unknown, bUpdate stays false, so a missing package is still
			// installed but an installed one is left alone.
			if(apkVerInstalled[0] == null || apkVerArchive == null) {
				// ignore
			} else if(apkVerArchive.compareTo(apkVerInstalled[0]) != 0) {
				bUpdate = true;
			}
			if( ! isInstalled || bUpdate ) {
				intstallApk(bUpdate, apkFileName, pkgName, clsName);
			}
			if(bRun) {
				runApk(pkgName, clsName);
			}
		}
		
		return pkgName;
    }
    
    /**
     * Calls android.os.SystemProperties.get(String, String) through reflection. get is static, so
     * the target passed to invoke is ignored. Any failure, such as a missing class or method or an
     * invoke error, is logged and defValue is kept. Every lookup logs its result.
     */
    public static String system_getProp(String prop, String defValue) {
    	String value = defValue;
    	
    	try {
    		Class<?> classType = Class.forName("android.os.SystemProperties");  
    		Method getMethod = classType.getMethod("get"/*methodname*/, 
    						new Class[] {String.class/*parameter*/, String.class/*parameter*/} );  
    		value = (String)getMethod.invoke(classType, new Object[] { prop, defValue });  
    	} catch(Exception e) {
    		Log.d(TAG, "get property error, " + e.getMessage());
    	}
    	
    	Log.d(TAG, "get property, " + prop + " = " + value);
    	
    	return value;
    } 
    
    
	public static int getActualPix(int pix_low_model, int horPix,int verPix){
		// Scales pix_low_model by horPix/verPix and rounds: 100 with 1920 and 1080 gives 177.78 +
		// 0.5, so 178. The division is in float, so a verPix of 0 gives Infinity for a positive
		// numerator, and the cast turns that into Integer.MAX_VALUE.
		return (int) ((float) pix_low_model * horPix / verPix + 0.5f);
	}
	
	public static String getInnerSDCard(){
		// Fixed path that isInnerSDCard and the jzds use_innersd option compare against.
		return "/mnt/sdcard";
	}

	/**
	 * Maps the Calendar day constants, SUNDAY 1 through SATURDAY 7, to one Chinese weekday
	 * character each; any other value returns "".
	 */
	public static String getWeekStr_cn(int day) {
		String sDate = "";
		switch(day) {
		case Calendar.MONDAY:
			sDate = "一";
			break;
		case Calendar.TUESDAY:
			sDate = "二";
			break;
		case Calendar.WEDNESDAY:
			sDate = "三";
			break;
		case Calendar.THURSDAY:
			sDate = "四";
			break;
		case Calendar.FRIDAY:
			sDate = "五";
			break;
		case Calendar.SATURDAY:
			sDate = "六";
			break;
		case Calendar.SUNDAY:
			sDate = "日";
			break;
		}
		
		return sDate;
	}
}
