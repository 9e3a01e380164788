/*
 * Callback that reports loading progress as a step, a total and a message.
 */
package com.lorsalix.android.queeryme;

public interface LoadingProgressCallback {
    void setProgress(int step, int total, String message);
}
