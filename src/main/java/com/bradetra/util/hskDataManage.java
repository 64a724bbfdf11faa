/*
 * Runs on its own thread and copies up to three source folders, root/subad1 to root/subad3, onto a
 * USB storage mounted at /mnt/usbhost1, one folder at a time. run calls checkAllStorage, which
 * switches all three GPIO data files off and then, for each folder that exists, calls
 * checkOneStorage. That method powers the matching port, polls /proc/mounts until the mount
 * appears or the timeout passes, then deletes storage files not present in the source and copies
 * the rest, skipping files whose destination MD5 already matches the ID in the name. A static
 * reference lets destroyLastHsk stop the latest instance.
 */
package com.bradetra.util;

import android.os.Handler;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class hskDataManage extends Thread {
	private String _root_dir = null;
	private int _expired_s = 5;
	private Handler _out_handler = null;
	
	final String TAG = "hskDataManage";
	
	/**
	 * Each constructor overwrites this, so only the most recently built instance is tracked.
	 */
	private static hskDataManage _hskLast = null;

	public hskDataManage(String dir, int expired_s, Handler out_hdl)
	{
		_root_dir = dir;
		_expired_s = expired_s;
		_out_handler = out_hdl;
		
		_hskLast = this;
	}
	
	public static void destroyLastHsk()
	{
		hskDataManage last = _hskLast;
		
		// The field is cleared before the join, so a second call does not wait on the same thread
		// again.
		_hskLast = null;
		
		if(null != last)
		{
			last.interrupt();
			try {
				// SystemClock.sleep ignores interrupts, so the join can block until run finishes
				// its pending port writes and copies.
				last.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public static void openPI5()
	{
		MyRoot.execCommand_noReturn("chmod 777 /sys/class/gpio_sw/PI5/data");
		openPort("/sys/class/gpio_sw/PI5", true);
	}
	
	public boolean checkAllStorage(String root_dir, int expired_s)
	{
        //OpenPortNum: PI5 PI6 PI7
        //PathNames: /mnt/usbhost1 same as mount cmd.
        String spi[] = {"/sys/class/gpio_sw/PI5", "/sys/class/gpio_sw/PI6", "/sys/class/gpio_sw/PI7"};
        // Index i pairs folder subad(i+1) with GPIO path spi[i].
        String sub_root_dir[] = {root_dir + "/subad1", root_dir + "/subad2", root_dir +"/subad3"};
        
        // All three ports are switched off before any copy begins.
        for(int i=0; i<spi.length; i++)
        {
            String pn = spi[i];
            MyRoot.execCommand_noReturn("chmod 777 "+pn+"/data");
            openPort(pn, false);
        }
        
        boolean bret = false;
        
        for(int i=0; i<spi.length; i++)
        {
            String pn = spi[i];
            String subr = sub_root_dir[i];
            
            File ff = new File(subr);
            if(ff.isDirectory() && ff.exists())
            {
                // bret is overwritten on every pass, so the method returns the result for the last
                // existing folder, or false when none exists.
                bret = checkOneStorage(i, subr, pn, expired_s);
            }else{
                MyLog.d(TAG, "NOT exist, ignore it, " + subr);
            }
        }

        return bret;
	}

	boolean checkOneStorage(int storage_id, String root_dir, String openport_path, int expired_s)
	{
		boolean bret = true;

		openPort(openport_path, true);
		// Each openPort call blocks for one second, so powering on takes about two seconds before
		// polling starts.
		openPort(openport_path, true);

		long lst_s = System.currentTimeMillis()/1000;
		do{
			long cur_sec = System.currentTimeMillis()/1000;
			// Time is compared in whole seconds, so with expired_s = 5 the loop polls every 200 ms
			// for roughly five to six seconds.
			if(cur_sec - lst_s <= expired_s && null == subScreenStorageIsReady())
			{
				SystemClock.sleep(200); //0.2s
			}else{
				break;
			}
		}while(true);
		
		// Checked again because the loop also exits on timeout.
		String baseDir = subScreenStorageIsReady();
		if(null != baseDir)
		{
			// Relative source paths with the ID prefix removed; any storage file missing from this
			// list is deleted before the copy.
			List<String> ah_ = getDirFiles(root_dir, root_dir);
			clearFiles(baseDir, baseDir, ah_);
			copyData(root_dir, baseDir);
		}else{
			bret = false;
		}
		
		openPort(openport_path, false);
		openPort(openport_path, false);
		// Switching off issues three writes of "0", which takes about three seconds.
		openPort(openport_path, false);
		
		return bret;
	}
	
	static boolean openPort(String fname, boolean bopen)
	{
		boolean bret = MyUtils.saveFile_nocoding(fname+"/data", bopen ? "1" : "0");
		MyLog.d("hskDataManage", "openPort:" + fname + ", VALUE:" + (bopen ? "1" : "0"));
		SystemClock.sleep(1000);
		
		return bret;
	}
	
	String subScreenStorageIsReady()
	{
		return devIsMounted("sda", "/mnt/usbhost1");
	}
	
	//判断是否有设备，有没有挂载
	String devIsMounted(String dev, String mnt)
	{
		// The partition check result is discarded; only the mount entry decides readiness.
		partitionIsReady(dev);
		return mountIsReady(mnt);
	}

	//判断设备是否存在文件系统
	boolean partitionIsReady(String dev)
	{
		String data_ = load_data("/proc/partitions");
		return null == data_ ? false : data_.contains(dev);
	}

	//判断是否有设备存在
	String mountIsReady(String mnt)
	{
		String data_ = load_data("/proc/mounts");
		int iofs=data_.indexOf(mnt);
		// Returns the mount path string itself, not text from the file; a match at offset 0 also
		// counts as not found.
		return iofs<=0 ? null : data_.substring(iofs, iofs + mnt.length());
	}

	//判断是在能写
	boolean storageCanWrite(String mnt)
	{
		return MyUtils.canWrite_java(mnt);
	}

	//从存储设备拷贝
	boolean copyData(String sdir, String tdir)
	{
		return copyDir(sdir, tdir) > 0;
	}
	
	//开始拷贝文件, 返回当前目录下的条目数
	int copyDir(String sdir, String tdir)
	{
		int iret = 0;
		
		do{
			new File(tdir).mkdirs();

			File ff = new File(sdir);

			File curf[] = ff.listFiles();
			for(int i=0; i<curf.length; i++)
			{
				String fn = null, fn_ = null, dn = null;
				
				if(curf[i].isFile())
				{
					fn = curf[i].getAbsolutePath();
					fn_ = curf[i].getName();
					
					int ifo1 = fn_.indexOf('.'); //如果没有扩展名
					int ifo2 = fn_.indexOf('_'); //如果没有ID号, 那就使用文件名的md5值
					String idfn_ = fn_;
					if(ifo1 > 0) //有扩展名
					{
						// For a name such as "<32-hex-id>_clip.mp4", the ID is the part before the
						// first dot, capped at 32 characters, and the file is written as clip.mp4.
						idfn_ = fn_.substring(0, ifo1 > 32 ? 32 : ifo1); //取文件名
						if(ifo2 != 0 && ifo1 > ifo2) //使用ID号
						{
							fn_ = fn_.substring(ifo2+1);
						}
					}

					dn = tdir + File.separator + fn_;
					
					long f0_sz = new File(dn).length();
					
					// A missing or empty destination yields "0", which never matches an ID, so the
					// file is always copied.
					String dmd5 = 0 < f0_sz ? MD5.md5sum(dn) : "0";
					
					if(null != dmd5 && null != idfn_ && dmd5.length()==32 && idfn_.equalsIgnoreCase(dmd5))
					{
						MyLog.d(TAG, "Dest file is exist and md5 is same, so ignore it, " + "fname="+fn);
					}else{
						copyOneFile(fn, dn);
					}
				}
				if(curf[i].isDirectory())
				{
					// The recursive count is ignored; only this level's entry count is returned.
					copyDir(sdir+"/"+curf[i].getName(), tdir+"/"+curf[i].getName());
				}
			}
			// Counts files and folders at this level, so copyData reports true for any non-empty
			// source folder.
			iret = curf.length;
			
		}while(false);
		
		return iret;
	}
	
	//拷贝一个文件
	boolean copyOneFile(String sfname, String tfname)
	{
		return MyUtils.copyFile(sfname, tfname);
	}
	
	//从文件中读取数据
	String load_data(String fn)
	{
		String ret = "";
		
		try{
			File ff = new File(fn);
			BufferedReader br = new BufferedReader(new FileReader(ff));
			String rec = null;
			do{
				rec = br.readLine();
				if(null == rec)
					break;
				// On a read failure the method returns whatever was read so far, or "" if nothing
				// was read.
				ret += rec + "\n";
			}while(true);
			br.close();
		}catch(Exception e){
		}
		
		return ret;
	}

	//删除全部文件, 除了指定参数外
	int clearFiles(String baseDir, String rootDir, List<String> ah)
	{
		int iret = 0;
		
		File ff = new File(baseDir);
		if(ff.isDirectory())
		{
			File [] ff2 = ff.listFiles();
			for(int i=0; null != ff2 && i<ff2.length; i++)
			{
				if(ff2[i].isFile())
				{
					String p1 = ff2[i].getAbsolutePath();
					String p2 = null;
					int idx1 = p1.indexOf(rootDir);
					if(-1 != idx1)
					{
						p2 = p1.substring(idx1 + rootDir.length());
					}
					// A storage file at /mnt/usbhost1/sub/clip.mp4 is kept only if "/sub/clip.mp4"
					// is in the list; a path outside rootDir is always deleted.
					if(null == p2 || false == ah.contains(p2)) //删除不在列表中的文件
					{
						File ftmp2 = new File(p1);
						ftmp2.delete();
					}
				}
				if(ff2[i].isDirectory())
				{
					clearFiles(baseDir+"/"+ff2[i].getName(), rootDir, ah);
					//check if dir is empty
					String p1 = ff2[i].getAbsolutePath();
					File ftmp2 = new File(p1);
					File [] ff3 = ftmp2.listFiles();
					// A folder left empty by the recursive clean is removed.
					if(null != ff3 && ff3.length == 0)
					{
						ftmp2.delete();
					}
				}
				iret ++;
			}
		}else{
			// A baseDir that is not a folder is deleted itself.
			ff.delete();
			iret ++;
		}
		
		return iret;
	}

	List<String> getDirFiles(String baseDir, String rootDir)
	{
		List<String> ahs = new ArrayList<String>();
		File ff = new File(baseDir);
		if(ff.isDirectory())
		{
			File [] ff2 = ff.listFiles();
			for(int i=0; i<ff2.length; i++)
			{
				if(ff2[i].isFile())
				{
					String p1 = ff2[i].getAbsolutePath();
					String p2 = null;
					int idx1 = p1.indexOf(rootDir);
					if(-1 != idx1)
					{
						p2 = p1.substring(idx1 + rootDir.length());
						// Drops the id prefix of the file name: "/sub/<id>_clip.mp4" becomes
						// "/sub/clip.mp4", matching what copyDir writes.
						idx1 = p2.indexOf('_', p2.lastIndexOf('/'));
						if(idx1 > 0)
						{
							p2 = p2.substring(0, p2.lastIndexOf('/') + 1) + p2.substring(idx1 + 1);
						}
					}
					if(null != p2)
					{
						ahs.add(p2);
					}
				}
				if(ff2[i].isDirectory())
				{
					ahs.addAll(getDirFiles(baseDir+File.separatorChar+ff2[i].getName(), rootDir));
				}
			}
		}
		
		return ahs;
	}

	@Override
	public void run() {
		if(null != _root_dir)
		{
			checkAllStorage(_root_dir, _expired_s);
		}
	}

	public void check() {
		// Thread.start throws IllegalThreadStateException on a second call, so each instance can
		// run its check only once.
		this.start();
	}
	
}
