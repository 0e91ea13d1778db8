package vip.qufenqian.crayfish.application;

public class MyApplication extends BaseMyApplication {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
