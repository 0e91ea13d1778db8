/*
 * Eagerly created singleton whose LiveData is set to true each time notifyChanged runs.
 */
package vip.qufenqian.crayfish.promo;

import androidx.lifecycle.MutableLiveData;

public class RewardSignal {
    private static final RewardSignal instance = new RewardSignal();

    public MutableLiveData<Boolean> liveData = new MutableLiveData();

    public static RewardSignal getInstance() {
        return instance;
    }

    public void notifyChanged() {
        // setValue delivers at once and must be called on the main thread.
        liveData.setValue(true);
    }
}
