/*
 * Callback receiving one long progress value on each notification.
 */
package x.tools.net.listener;

public interface ProgressListener {
    void onProgress(long progress);
}
