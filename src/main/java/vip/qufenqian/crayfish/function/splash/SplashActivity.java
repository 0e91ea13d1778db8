/*
 * Shows a splash ad and closes on whichever comes first: the ad listener's first action or a
 * 5-second timeout. Both paths go through navigateToMain, which removes the pending timeout and
 * posts finishWithAnimation to the handler. onKeyDown returns true for the back and home key
 * codes.
 */
package vip.qufenqian.crayfish.function.splash;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import vip.qfq.common.my.R;
import vip.qufenqian.crayfish.callback.DualActionListener;
import vip.qufenqian.crayfish.function.base_abstract.BaseFullScreenActivity;
import vip.qufenqian.crayfish.promo.AdShower;
import vip.qufenqian.crayfish.promo.AwardManager;

@Deprecated
public class SplashActivity extends BaseFullScreenActivity {

    private Handler handler;
    private Runnable timeoutRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_activity_splash);

        // 初始化 Handler 和 Runnable，设置 5 秒超时关闭
        handler = new Handler();
        timeoutRunnable = this::onTimeout;
        // If the ad never reports its first action, this delayed post is what closes the screen
        // after 5000 ms.
        handler.postDelayed(timeoutRunnable, 5000); // 5秒后执行 onTimeout

        // 隐藏状态文字
        findViewById(R.id.statusTv).setVisibility(View.GONE);
        AwardManager.getInstance().recordCount(getApplicationContext(), "welcomeCountOnPause");
        // 加载开屏广告
        AdShower.showSplashAd(new WeakReference<AppCompatActivity>(this).get(), "splash2", findViewById(R.id.splash_container), new DualActionListener() {
            @Override
            public void onFirstAction() {
                // Going through navigateToMain removes the timeout, so a later timeout does not
                // post a second finish.
                navigateToMain();
            }

            @Override
            public void onSecondAction() {
            }
        });
    }

    // 超时回调方法，关闭页面
    private void onTimeout() {
        navigateToMain();
    }

    // 关闭页面并添加动画
    private synchronized void navigateToMain() {
        // 取消超时任务
        handler.removeCallbacks(timeoutRunnable);
        // 通过 handler 在主线程中执行
        handler.post(this::finishWithAnimation);
    }

    // 添加动画并关闭 Activity
    private void finishWithAnimation() {
        // finish comes first so that the fade transition applies to this activity closing.
        finish();
        overridePendingTransition(R.anim.default_activity_fade_in, R.anim.default_activity_fade_out); // 添加淡入淡出动画
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 确保在 Activity 销毁时取消未执行的任务，防止内存泄漏
        if (handler != null && timeoutRunnable != null) {
            // Removes the timeout so onTimeout cannot run after the activity is destroyed.
            handler.removeCallbacks(timeoutRunnable);
        }

    }

    // 拦截返回键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 禁用返回键 (KEYCODE_BACK) 和 Home键 (KEYCODE_HOME)
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Consuming these keys keeps the screen from being left before the ad or the timeout
            // closes it.
            return true; // 拦截返回和 Home 键事件
        }
        return super.onKeyDown(keyCode, event);
    }
}
