/*
 * Wraps a WsNetImpl built from the activity, and almost every instance method is a one-line
 * pass-through to it, while the static helpers reach WsNetImpl's static methods. start publishes
 * this object in the static _ws field that myWsNet() returns, and stop withdraws it, so the shared
 * handle exists only between those two calls. GPS and screen-size updates skip the implementation:
 * they are encoded as short strings and pushed to native code through j2n_notify under fixed
 * negative codes. n2j_call answers native queries by code, using values from the implementation or
 * SysVer.
 */
package com.bradetra.net;

import com.bradetra.adplayer.MainActivity;
import com.bradetra.util.MyBuffer;
import com.bradetra.util.MyLog;
import com.bradetra.util.SysVer;

import java.util.Locale;

/*
 * Java side of the network service: calls are forwarded to WsNetImpl or to the native layer.
 */

public class WsNet {

	/**
	 * Log tag, used only by myscreen_sync.
	 */
	private static final String TAG="JWSNET";
	/**
	 * Process-wide handle: start sets it at its very end and stop clears it first, so it is null
	 * before start and after stop.
	 */
	private static WsNet _ws;
	/**
	 * The field initializer that sets _impl to null runs before this body, so the assignment here
	 * is the one that stays; the implementation is also handed this object.
	 */
	public WsNet(MainActivity activity){
		mainActivity = activity;
		_impl = new WsNetImpl(activity,this);
	}
	/**
	 * Returns null unless start has completed and stop has not run since.
	 */
	public static WsNet myWsNet(){
		return _ws;
	}
	
	public void reportClickAd(String adid)
	{
		_impl.reportClickAd(adid);
	}
	
	/**
	 * Reuses the activity given to the constructor. _ws is set only after _impl.start returns, so
	 * if that call throws, myWsNet() keeps its previous value.
	 */
	public void start(String server, String user, String password,
			String epid, String domain, int port, String os, String remark,
			int loglimit, String swver) {
		_impl.start(server,user,password,epid,domain,port,os,remark,loglimit,swver,mainActivity);
		
		_ws = this;
	}

	public void set_local_mode() {
		_impl.set_local_mode();
	}
	public boolean is_local_mode() {
		return _impl.is_local_mode();
	}
	public void setDataDir(String datadir) {
		_impl.setDataDir(datadir);
	}

	/**
	 * _ws is cleared first so myWsNet() stops returning this instance, and one last heartbeat is
	 * sent before _impl.stop().
	 */
	public void stop() {
		_ws = null;
		_impl.send_heartbeart();
		_impl.stop();
	}

	public void send_heartbeart() {
		_impl.send_heartbeart();
	}

	/**
	 * Static, so it can log without a WsNet instance.
	 */
	public static int log_java(String format, String content){
		return WsNetImpl.log_java(format,content);
	}
	
	/**
	 * log_evt_log is a value for log's evt argument; the strings below are values for the type and
	 * action arguments.
	 */
	public static final int log_evt_log = 1;
	public static final String log_ation_play = "play";
	public static final String log_ation_stop = "stop";
	public static final String log_ation_down = "down";
	public static final String log_ation_playstop = "playstop";
	public static final String log_type_image = "image";
	public static final String log_type_audio = "audio";
	public static final String log_type_power_on = "power_on";
	public static final String log_type_power_off = "power_off";
	public static final String log_type_text = "text";
	public static final String log_type_item = "item";
	public int log(int evt, String type, String cid, String action, String result, String tmp){
		return _impl.log(evt, type, cid, action, result, tmp);
	}
	public int log_play(String type,String cid, String action, String result, String tmp){
		return _impl.log_play(type, cid, action, result, tmp);
	}
	
	public long getSyncUTC_ms(){
		return _impl.getSyncUTC_ms();
	}
	public long getServerUTC_ms() {
		return _impl.getServerUTC_ms();
	}
	public long getLastSyncElapsed_ms() {
		return _impl.getLastSyncElapsed_ms();
	}

	public long getElapsed_ms(){
		return _impl.getElapsedTime_ms();
	}

	public String getFWVer() {
		return _impl.getFWVer();
	}
	public String getSWVer() {
		return _impl.getSWVer();
	}

	public String getDomain() {
		return _impl.getDomain();
	}

	public String getMAC() {
		return _impl.getMAC();
	}
	
	public String getEpId() {
		return _impl.getEpId();
	}
	
	public String getRoot() {
		return _impl.getRoot();
	}

	public String getName() {
		return _impl.getName();
	}
	
	public String getGroupName() {
		return _impl.getGroupName();
	}
	
	public String getMemo() {
		return _impl.getMemo();
	}

	public boolean timeSynced() {
		return _impl.timeSynced();
	}

	public boolean isConnected() {
		return _impl.isConnected();
	}
	
	public int getLogLevel() {
		return _impl.getLogLevel();
	}
	
	public long getPowerOn_ms() {
		return _impl.getPowerOn_ms();
	}

	public boolean getShowNotifyMessage() {
		return _impl.getShowNotifyMessage();
	}
	
	public long getPowerOff_ms() {
		return _impl.getPowerOff_ms();
	}

	private WsNetImpl _impl = null;
	private MainActivity mainActivity = null;
	public void reportPlaylistVer(String jsn,String ver){
		_impl.reportPlaylistVer(jsn,ver);
	}

	public long getLiveTime() {
		return _impl.getLiveTime();
	}

	public static int set_log(int level, String filepath) {
		return WsNetImpl.set_log(level, filepath);
	}
	
	public static MyBuffer downloadFile(String url,int mstimeout){
		return WsNetImpl.downloadFile(url,mstimeout);
	}
	
	public String dumpMyEpInfo() {
		return _impl.dumpMyEpInfo();
	}

	public int get_mobile_signal() {
		return _impl.get_mobile_signal();
	}
	public void set_mobile_signal(int signal) {
		_impl.set_mobile_signal(signal);
	}
	
	public int n2j_notify(int notifycode, String notifymsg) {
		return _impl.n2j_notify(notifycode, notifymsg);
	}
	
	public void updateGpsPosition(double latitude,double longitude, double altitude,int sv_count){
		// Pipe-delimited, with 8 decimals for latitude and longitude and 2 for altitude, e.g.
		// "|22.54312345|114.05712345|12.30|7|". The decimal separator is always a dot, whatever the
		// default locale.
		j2n_notify(-1023, "|"+String.format(Locale.US, "%.8f", latitude)+"|"+String.format(Locale.US, "%.8f", longitude)+"|"+String.format(Locale.US, "%.2f", altitude)+"|"+sv_count+"|");
	}
	
	/**
	 * Sends the three counts pipe-delimited under notify code -1022, e.g. (9, 12, 6) becomes
	 * "|9|12|6|".
	 */
	public void updateGpsStatus(int sates,int cnt_sates,int satcnts_fixed){
		j2n_notify(-1022, "|"+String.valueOf(sates)+"|"+cnt_sates+"|"+satcnts_fixed+"|");
	}
	
	/**
	 * Sends the size as WIDTHxHEIGHT under notify code -1028, e.g. 1920 by 1080 becomes
	 * "1920x1080".
	 */
	public void set_screen_wh(int width,int height){
		j2n_notify(-1028,String.valueOf(width)+"x"+String.valueOf(height));
	}
	
	/**
	 * Codes 9000 to 9004 return IMEI, MAC, Wi-Fi signal, mobile signal and Wi-Fi MAC, with the
	 * integer signals as decimal strings; any other code returns null, and msg is ignored.
	 */
	public String n2j_call(int code, String msg) {
		if(code==9000)
			return _impl.getIMEI();
		else if(code==9001)
			return _impl.getMAC();
		else if(code==9002)
			return String.valueOf(SysVer.getWifiSignal(mainActivity));
		else if(code==9003)
			return String.valueOf(_impl.get_mobile_signal());
		else if(code==9004)
			return SysVer.getWifiMac(mainActivity);
		else return null;
	}
	/**
	 * Unlike most members, this goes straight to the native setter rather than through _impl.
	 */
	public int am_config_set(String section, String key, String val){
		return j2n_am_config_set(section,key,val);
	}
	public boolean am_config_is_synced(){
		return _impl.am_config_is_synced();
	}
	public void set_callapk_when_key_busy(String apk){
		_impl.set_callapk_when_key_busy(apk);
	}
	
	/**
	 * Writes "10#" plus bl zero-padded to two digits plus "!" to /dev/ttyS5, e.g. 5 gives
	 * "10#05!"; values of 100 or more print in full, as in "10#100!". The native return value is
	 * only logged.
	 */
	public void myscreen_sync(int bl)
	{
		MyLog.d(TAG,"MYSCREEN---,"+j2n_myscreen_write("/dev/ttyS5","10#"+String.format("%02d", bl)+"!"));
	}

	/**
	 * Public entry to the private native j2n_notify, for codes other than the fixed ones used
	 * above.
	 */
	public int java_notify_n(int code, String msg)
	{
		return j2n_notify(code, msg);
	}
	
	 /**
	  * Native bindings; the static ones can be called without a WsNet instance.
	  */
	 private native int j2n_am_config_set(String section, String key, String val);
	 
	 public native static int j2n_post_data_as_file(String u_refile,Object data,Object headers,String content_type,int timeout_ms,int tryTimes,int js);
	 public native static int j2n_log_java(String format, String content);
	 public native int j2n_log(int topicType, Object logs);
	 public native int j2n_clean_files();

	 public native static void j2n_dog_enable(int sec);
	 public native static int j2n_hsk_dog_feed();
	 public native static void j2n_dog_feed();
	 public native static long jnisock_connect(String host, String port);
	 public native static void jnisock_free(long sock);
	 public native static Object jnisock_to_discriptor(long sock);
	 public native static int jnisock_send(long sock, byte[] data, int len);
	 public native static int j2n_power_on(int sec);

	 public native int j2n_send_heartbeat(String epid, String epip,int cached_count);
	 public native int j2n_send(String msg);
	 public native int j2n_pref_get_str(int topic, String key);
	 public native int j2n_destroy();
	 public native int j2n_start(String server, String sid, String pwd,String myid, String groups, int myport, String dir_root,String dir_temp, int j3_debug_level, String szVER,Object activity);
	 public native static long j2n_gettime_utcms();
	 public native static long j2n_gettime_elapsed_ms();
	 public native int j2n_upload_file(String url, String file,String deviceID, int timeout, int http_interface, int zip);
	 public native static int j2n_download_file(String url, Object out_obj, int timeout);
	 public native static int j2n_set_log(int loglevel,String filename);

	 private native int j2n_notify(int code, String msg);
	 private native int j2n_myscreen_write(String device,String cmd);
	 
}
