/*
 * Contract for a positioned view that a host can lay out, style, show, play, pause, stop and
 * destroy. Callers read its loading progress through getStatus and the STATUS_ constants.
 */
package com.bradetra.view;

import android.view.View;

public interface MyViewIntf {

    void setMyId(String id);

    void setXYWH(int x, int y, int width, int height);

    View getMyView();
    void setBackColor(int rgb);
    void setForeColor(int rgb);
    void setFontSize(int height);// px
    void setDuration(long ms);
    void show(boolean yes);
    void toFront();

    void play(String play_url, String prepare_url, String link, long begin);
    void stop();
    void destroy();
    void pause();
    void resume();
    boolean isAsyncLoad();

    boolean isFloating();

    int getStatus();

    /**
     * Status codes returned by getStatus, in the order a load moves through them.
     */
    static final int STATUS_UNKNOWN = 0;
    static final int STATUS_LOADING = 1;
    static final int STATUS_PLAYING = 2;
    static final int STATUS_VISIBLE = 3;

    void fixAdItemLoadCallback(AdItemLoadCallback adi);

    void setExtAttr(String json);

    String getLink();
}
