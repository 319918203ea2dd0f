/*
 * Stand-in for the web-app engine SDK (io.dcloud), a host program that no registry serves:
 * only the members that the app calls.
 */
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {
    /** args: the IWebview, before its page loads. */
    int ON_WEBVIEW_READY = 0;
    int ON_PAGE_STARTED = 1;
    /** args: the progress, 0 to 100. */
    int ON_PROGRESS_CHANGED = 2;
    int ON_PAGE_FINISHED = 3;

    Object onCallBack(int type, Object args);
}
