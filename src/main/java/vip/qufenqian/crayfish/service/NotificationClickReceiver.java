/*
 * Toggles the flashlight when the notification button's broadcast arrives with NETFLOW_ACTION 3;
 * other values are ignored. The on/off state lives in the static torchOn, because a receiver
 * instance keeps nothing between broadcasts.
 */
package vip.qufenqian.crayfish.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * The traffic notification's flashlight button (NETFLOW_ACTION 3): turns the torch on or off.
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    /**
     * Reflects only this receiver's own last request, and it is false again after the process
     * restarts.
     */
    static boolean torchOn;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("NETFLOW_ACTION", 0) != 3) {
            return;
        }
        CameraManager cameras = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameras == null) {
            return;
        }
        try {
            // Uses the first camera that reports a flash unit and stops there. Camera failures are
            // swallowed, and because torchOn flips only after setTorchMode returns, a failed call
            // leaves it unchanged.
            for (String id : cameras.getCameraIdList()) {
                Boolean flash = cameras.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cameras.setTorchMode(id, !torchOn);
                    torchOn = !torchOn;
                    return;
                }
            }
        } catch (CameraAccessException | RuntimeException ignored) {
        }
    }
}
