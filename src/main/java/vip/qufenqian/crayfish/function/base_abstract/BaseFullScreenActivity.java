/*
 * Base activity that adjusts its window through StatusBarUtil before the usual creation steps run.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import vip.qfq.component.util.StatusBarUtil;

/**
 * A screen laid out under a transparent status bar, edge to edge.
 */
public class BaseFullScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate, so the window is adjusted before any subclass sets its
        // content.
        StatusBarUtil.fixedWindow(this);
        super.onCreate(savedInstanceState);
    }
}
