/*
 * Wraps the Android WifiManager to turn wifi on, scan, find a network by SSID, register a
 * pre-shared-key configuration for it and enable it. connectSSID chains these steps in order:
 * openWifi, startScan, LookUpScan, IsConfiguration, then AddWifiConfig when needed, then
 * ConnectWifi. The scan list and the configured-network list are fields that several methods
 * refresh and later methods read, so the order of calls decides what data they see. Connection
 * info is captured once in the constructor, and the lock methods depend on creatWifiLock having
 * run.
 */
package com.bradetra.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;

/**
 * Wifi管理类
 */
public class WifiUtils {
    private String tag="WifiUtils";
    private WifiManager wifiManager;
    /**
     * Captured only in the constructor and never refreshed, so the Get* methods report the state
     * at construction, or "NULL"/0 when it was null.
     */
    private WifiInfo wifiInfo;// 已经建立连接的wifi信息
    /**
     * Filled by startScan and LookUpScan; connectSSID passes it to AddWifiConfig.
     */
    private List<ScanResult> wifiList;// 扫描出的网络连接列表
    /**
     * Stays null until IsConfiguration or ConnectWifi loads it; getConfiguration and connected
     * read only this cached copy.
     */
    private List<WifiConfiguration> wifiConfigList;// 网络连接列表
    /**
     * Null until creatWifiLock runs, so acquireWifiLock and releaseWifiLock need that call first.
     */
    WifiManager.WifiLock wifiLock;//定义一个WifiLock


    public WifiUtils(Context context) {
        // 取得WifiManager对象
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 取得WifiInfo对象
        wifiInfo = wifiManager.getConnectionInfo();
    }


    /**
     * 提供一个外部接口，传入要连接的无线网
     *
     */
    public boolean connectSSID(String SSID,String passWord) {

        // 打开wifi
        openWifi();
        // 开始扫描
        startScan();
        // Fails early when the SSID is absent from the scan results; the comparison uses the bare
        // SSID, without quotes.
        ScanResult target=LookUpScan(SSID);
        if(target==null)return false;

        // -1 means no saved configuration exists for the SSID yet.
        int wifiId=IsConfiguration(SSID);
        if (wifiId == -1) {
            wifiId=AddWifiConfig(wifiList, SSID, passWord);
        }
        if (-1 != wifiId) {
            return  ConnectWifi(wifiId);
        }
        return false;

    }

    /**
     * 连接已配置的、名称以OPLK开头且未被禁用的网络
     */
    public void connected() {
        for (WifiConfiguration config : getConfiguration()) {
            // Saved SSIDs carry surrounding quotes, so "\"OPLK01\"" is compared as OPLK01.
            String ssid = config.SSID.replace("\"", "");
            if (config.status == WifiConfiguration.Status.DISABLED) {
                continue;
            }
            Log.i(tag, "ssid--------->" + ssid);
            if (!ssid.startsWith("OPLK")) {
                continue;
            }
            // The first enabled network whose name passes the prefix check is enabled, which also
            // disables the others.
            connectConfiguration(config.networkId);
            // 等待wifi打开完成
            while (getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            // Only one network is tried, whether or not enabling it succeeded.
            break;
        }
    }

    /**
     * Wifi状态
     */
    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    /**
     * Wifi打开
     */
    public void openWifi() {
        if (wifiManager.isWifiEnabled() == false) {
            wifiManager.setWifiEnabled(true);
            // A fixed one-second pause gives the adapter time to come up; the resulting state is
            // not checked.
            SystemClock.sleep(1000);
        }
    }

    /**
     * Wifi关闭
     */
    public void closeWifi() {

        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }
    /**
     * 获取WIFI的锁。这将锁定wifi对电池悖论的优化，直到锁被释放。也就是无论是系统进入休眠状态，wifi都不会关闭
     */
    public void acquireWifiLock() {
        wifiLock.acquire();
    }
    /**
     * 释放WIFI锁。
     */

    public void releaseWifiLock() {
        // 判断时候锁定
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
    /**
     * 创建一个WIFI锁
     */
    public void creatWifiLock() {
        wifiLock = wifiManager.createWifiLock("Test");
    }

    /**
     * 得到配置好的网络
     */
    public List<WifiConfiguration> getConfiguration() {
        return wifiConfigList;
    }

    /**
     * 检查要连接的WIFI是否已经添加到配置列表中
     * @param SSID
     * @return
     */
    public int IsConfiguration(String SSID) {

        wifiConfigList = wifiManager.getConfiguredNetworks();
        // The null check covers getConfiguredNetworks returning no list.
        for (int i = 0; wifiConfigList != null && i < wifiConfigList.size(); i++) {
            // Configured SSIDs are stored quoted, so a bare name such as Home is matched as
            // "\"Home\"".
            if (wifiConfigList.get(i).SSID.equals("\"" + SSID + "\"")) {
                return wifiConfigList.get(i).networkId;
            }
        }
        return -1;
    }
    /**
     * 添加指定网络
     */
    public int AddWifiConfig(List<ScanResult> wifiList, String ssid, String pwd) {

        int netId = -1;
        // Several scan entries can share one SSID, one per access point, so a failed addNetwork on
        // one entry is retried with the next match.
        for(int i = 0; i < wifiList.size(); i++ ) {
            ScanResult wifi = wifiList.get(i);
            if (wifi.SSID.equals(ssid)) {
                Log.i("AddWifiConfig", "equals");
                WifiConfiguration wifiCong = new WifiConfiguration();
                wifiCong.SSID = "\"" + wifi.SSID + "\"";
                // The quotes mark the key as a passphrase rather than a hex key.
                wifiCong.preSharedKey = "\"" + pwd + "\"";

                wifiCong.hiddenSSID = false;
                wifiCong.status = WifiConfiguration.Status.ENABLED;

                netId = wifiManager.addNetwork(wifiCong);
                if (netId != -1) {
                    return netId;
                }
            }
        }
        return netId;
    }

    /**
     * 添加指定配置好的网络进行连接
     */
    public boolean ConnectWifi(int netId) {
        // The list is reloaded so that a network added just before is found by its id.
        wifiConfigList =wifiManager.getConfiguredNetworks();
        boolean isConn=false;
        // 配置好指定ID的网络
        for (int i=0;i<wifiConfigList.size();i++) {
            if (wifiConfigList.get(i).networkId == netId) {

                // Retries enableNetwork every 200 ms until a 15-second deadline, giving roughly 75
                // attempts before it gives up.
                long teout=System.currentTimeMillis()+1000*15;

                while(true) {
                    if (wifiManager.enableNetwork(netId, true)) {
                        isConn=true;
                        // Persists the configuration only after enableNetwork reports success.
                        wifiManager.saveConfiguration();
                        break;
                    }

                    Log.i("ConnectWifi connect", String.valueOf(wifiConfigList.get(i).status));

                    if( System.currentTimeMillis() > teout) {
                        Log.i("ConnectWifi connect expired", String.valueOf(wifiConfigList.get(i).status));
                        break;
                    }
                    SystemClock.sleep(200);
                }

            }
            if(isConn)break;

        }
        return isConn;
    }

    /**
     *  连接指定wifi热点
     * @param index 网络ID
     */
    public void connectConfiguration(int index) {

        boolean isConn = wifiManager.enableNetwork(index, true);
        Log.i(tag, "isConn----->" + isConn);
    }

    /**
     *  开始扫描
     */
    public void startScan() {
        // Each pass takes about 400 ms, so the 4-second deadline allows roughly ten scans; on
        // timeout wifiList may be empty or null.
        long teout=System.currentTimeMillis()+1000*4;

        while (true) {
            wifiManager.startScan();
            SystemClock.sleep(200);
            wifiList = wifiManager.getScanResults();
            if(wifiList!=null && wifiList.size() > 0) {
                Log.i(tag, "start scan wifi list size------>" + wifiList.size());
                break;
            } else {
                if( System.currentTimeMillis() > teout) {
                    Log.i(tag, "start scan wifi list, time expired");
                    break;
                }
            }
            SystemClock.sleep(200);
        }
    }

    /**
     * 得到扫描到的网络连接列表
     */
    public List<ScanResult> getWifiList() {
        return wifiList;
    }
    /**
     * 查看扫描结果
     */
    public ScanResult LookUpScan(String SSID) {
        // Reads the current scan results again instead of reusing the list that startScan stored.
        wifiList = wifiManager.getScanResults();

        for(ScanResult scan:wifiList)
        {
            Log.i(tag, "wifi ssid---->" + scan.SSID);
            if(scan.SSID.equals(SSID)) {
                return scan;
            }
        }
        return null;
    }

    /**
     * 得到MAC地址
     */
    public  String GetMacAddress() {
        return (wifiInfo == null) ? "NULL" : wifiInfo.getMacAddress();
    }
    /**
     * 得到接入点的BSSID
     */
    public String GetBSSID() {
        return (wifiInfo == null) ? "NULL" : wifiInfo.getBSSID();
    }
    /**
     * 得到IP地址
     */
    public  int GetIPAddress() {
        return (wifiInfo == null) ? 0 : wifiInfo.getIpAddress();
    }
    /**
     * 得到连接的ID
     */
    public int GetNetworkId() {
        return (wifiInfo == null) ? 0 : wifiInfo.getNetworkId();
    }
    /**
     * 得到wifiInfo的所有信息
     */
    public String GetWifiInfo() {
        return (wifiInfo == null) ? "NULL" : wifiInfo.toString();
    }
    /**
     * 添加一个网络并连接
     */
    public void AddNetwork(WifiConfiguration wcg) {
        int id=wifiManager.addNetwork(wcg);
        // Enables whatever id addNetwork returned, passing true so that the other networks are
        // disabled.
        wifiManager.enableNetwork(id, true);
    }
    /**
     * 断开指定ID的网络
     */
    public void DisconnectWifi(int netId) {
        wifiManager.disableNetwork(netId);
        // Disabling first keeps the network from being chosen again right after the disconnect.
        wifiManager.disconnect();
    }


}
