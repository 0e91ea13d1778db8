/*
 * Links the WalkingService binding back to MainActivity: on connect it stores the step binder in
 * the activity's field and at once pushes the last known step count; disconnects are ignored.
 */
package vip.qufenqian.crayfish.function;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import vip.qufenqian.crayfish.service.WalkingService;

class WalkingServiceConnection implements ServiceConnection {

    final MainActivity activity;

    WalkingServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.walkingBinder = (WalkingService.StepBinder) service;
        activity.sendWalkingStep();
    }


    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
