/*
 * Shows a sheet of share choices filled from the intent extras. Sharing to a WeChat friend or to
 * moments goes through ShareWXUtil, copying puts the source link on the clipboard and shows a
 * toast, and cancelling does nothing. Every choice finishes the activity.
 */
package vip.qufenqian.wifionekey.ui.main.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import vip.qfq.component.util.QfqToastUtil;
import vip.qfq.component.wx.BaseShareWX;
import vip.qufenqian.wifionekey.R;
import vip.qufenqian.wifionekey.util.ShareWXUtil;

/**
 * The share board a page opens through shareV2 for any type other than wechat/moment: WeChat
 * friend, moments, or the share link copied. Every choice, 取消 and back close it.
 */
public class ShareBoardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_board);

        // May be null when the caller did not set the extra; the label then shows empty.
        String title = getIntent().getStringExtra("SHARE_TITLE");
        ((TextView) findViewById(R.id.share_title)).setText(title);
        findViewById(R.id.share_wechat).setOnClickListener(v -> share(BaseShareWX.WEIXIN_FRIEND_DESTINATION, title));
        findViewById(R.id.share_moment).setOnClickListener(v -> share(BaseShareWX.WEIXIN_CIRCLE_DESTINATION, title));
        findViewById(R.id.share_copy).setOnClickListener(v -> {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied text is the SHARE_SRC_LINK extra, which may differ from SHARE_URL and
            // SHARE_CoinUrl.
            cmb.setPrimaryClip(ClipData.newPlainText(null, getIntent().getStringExtra("SHARE_SRC_LINK")));
            // The toast text means "copied".
            QfqToastUtil.show(this, "复制成功");
            finish();
        });
        findViewById(R.id.share_cancel).setOnClickListener(v -> finish());
    }

    /**
     * By position, the extras fill these parameters: SHARE_CoinUrl is the link, SHARE_MSG the
     * description, and SHARE_URL the thumb.
     */
    private void share(int type, String title) {
        ShareWXUtil.getInstance().shareWeixin(this, type, title, getIntent().getStringExtra("SHARE_CoinUrl"),
                getIntent().getStringExtra("SHARE_MSG"), getIntent().getStringExtra("SHARE_URL"));
        // Finishes right after the share call, without waiting for the result.
        finish();
    }
}
