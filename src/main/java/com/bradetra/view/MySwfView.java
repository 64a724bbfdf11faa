/*
 * Shows a movie file inside a WebView by generating an HTML page that embeds the file's URL in
 * object and embed elements, together with a script function Stop() that calls StopPlay on the
 * embedded element. play() enables JavaScript and file access before loading that page, and stop()
 * halts loading and invokes Stop(). Styling, identity and duration setters have no effect here.
 */
package com.bradetra.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bradetra.util.MyLog;

public class MySwfView extends WebView implements MyViewIntf{

    final static String TAG = "MySwfView";

    private AdItemLoadCallback _viewLoadCB = null;

    private int _w = 0;
    private int _h = 0;

    private int _status = 0;

    public MySwfView(Context context, AdItemLoadCallback viewLoadCB ) {
        super(context);

        _viewLoadCB = viewLoadCB;

        init();
    }

    private void init(){
        setWebViewClient(new WebViewClient(){
            // Keeps every navigation inside this WebView by loading the URL here and returning
            // true.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                MyLog.d(TAG, "error="+errorCode+", desc="+description+",url="+failingUrl);
            }
            public void onPageFinished(WebView view, String url) {
                MyLog.d(TAG, "onPageFinished ,url="+url);
            }
        });
    }

    @Override
    public void stop() {

        stopLoading();
        // Calls the Stop() function defined in the page built by play().
        loadUrl("javascript:Stop()");
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void setXYWH(int x, int y, int w, int h) {

        FrameLayout.LayoutParams layoutParams_wv = new FrameLayout.LayoutParams(w, h);

        layoutParams_wv.leftMargin = x;
        layoutParams_wv.topMargin = y;

        // Only positive sizes are stored; the layout params take the raw values.
        if(w > 0) _w = w;
        if(h > 0) _h = h;

        setLayoutParams(layoutParams_wv);
    }

    @Override
    public void toFront() {

        bringToFront();
    }

    @Override
    public void show(boolean show) {
        if(show){
            setVisibility(View.VISIBLE);
        }else{
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getStatus() {
        return _status;
    }

    @Override
    public void play(String filePath, String mime, String flags, long msRemain) {

        // The status moves from 0 through 2 to 3 as soon as the page load is requested, without
        // waiting for onPageFinished.
        _status = 0;

        WebSettings ws = getSettings();

        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        // Applies only to content without a declared charset; the generated page itself is loaded
        // as UTF-8 below.
        ws.setDefaultTextEncodingName("GBK");
        ws.setUseWideViewPort(true);
        ws.setDomStorageEnabled(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportMultipleWindows(false);
        ws.setLoadsImagesAutomatically(true);

        String URL = filePath;
        if(!URL.startsWith("/")){
        }else{
            URL =  "file://" + URL;
        }
        // Escaping quotes, ampersands and angle brackets keeps the URL inside the single-quoted
        // attributes it is inserted into.
        String attrUrl = TextUtils.htmlEncode(URL);

        String htm = "<html><head>" +
                "</head><body style='margin:0; border:0; background-color: #000000'>" +
                "<object width='100%' height='100%' >" +
                "<param name='movie' value='" + attrUrl + "' />" +
                "<param name='WMODE' value='transparent' />" +
                "<param name='SCALE' value='exactfit' />"+
                "<embed src='"+attrUrl+"' wmode='transparent' width='100%' height='100%' id='fmovie' " +
                "type='application/x-shockwave-flash' " +
                "pluginspage='http://www.macromedia.com/go/getflashplayer' />" +
                "</object>" +
                "<script type='text/javascript'>" +
                "  function Stop() {" +
                "  fmovie.StopPlay(); " +
                "}" +
                "</script>" +
                "</body></html>";

        String mimeType = "text/html";
        String encoding = "utf-8";

        String baseUrl = null;
        loadDataWithBaseURL(baseUrl, htm, mimeType, encoding, null);
        _status = 2;

        _status = 3;
    }

    @Override
    public void setMyId(String id) {
    }

    @Override
    public void setDuration(long ms) {
    }

    @Override
    public void setBackColor(int color) {
    }

    @Override
    public void setForeColor(int color) {
    }

    @Override
    public void setFontSize(int size) {
    }

    @Override
    public void fixAdItemLoadCallback(AdItemLoadCallback viewLoadCB) {
        _viewLoadCB = viewLoadCB;
    }

    @Override
    public boolean isFloating() {
        return false;
    }

    @Override
    public boolean isAsyncLoad() {
        boolean ret = this instanceof AdAsyncLoadCallback;
        return ret;
    }

    @Override
    public void setExtAttr(String attr) {
    }

    @Override
    public String getLink() {
        return null;
    }

    @Override
    public View getMyView() {
        return this;
    }
}
