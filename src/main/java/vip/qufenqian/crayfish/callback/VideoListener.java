/*
 * Single-method callback with no arguments, used to start the video.
 */
package vip.qufenqian.crayfish.callback;

/** Asked to play the video that a dialog offered. */
public interface VideoListener {
    void showVideo();
}
