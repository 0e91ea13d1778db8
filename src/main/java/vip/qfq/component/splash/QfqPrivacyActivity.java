/*
 * Presents a privacy-policy consent screen and records acceptance in preferences, so the screen
 * keeps appearing until it is accepted. Callers use hasShow, which either reports earlier
 * acceptance or launches this activity for a result with REQ_CODE. The first panel builds styled
 * text with links to the policy and the service agreement. Declining either finishes with
 * RESULT_OK or, when the splash config requires agreement, swaps to a second panel with exit,
 * browse and agree buttons. Every exit goes through finish(int), which stores the flag on
 * RESULT_OK and hands the result code back.
 */
package vip.qfq.component.splash;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import vip.qfq.component.R;
import vip.qfq.component.util.QfqActivityUtil;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qfq.component.util.QfqWebUtil;
import vip.qfq.component.util.StatusBarUtil;

public class QfqPrivacyActivity extends AppCompatActivity {

    /**
     * Request code used when hasShow launches this activity, so the caller can match the returned
     * result.
     */
    public final static int REQ_CODE = 70;

    private ImageView ivHeader;

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvPositive;
    private TextView tvNegative;

    /**
     * Preference key, set to true whenever the screen finishes with RESULT_OK.
     */
    private final static String HAS_SHOW_PRIVACY = "HAS_SHOW_PRIVACY";


    /**
     * 已同意过隐私政策时返回 true；否则打开隐私政策页面并返回 false
     */
    public static boolean hasShow(@Nullable Activity activity) {
        // A null activity returns false without launching anything, so the caller cannot tell it
        // apart from a pending prompt.
        if (activity == null) {
            return false;
        }

        boolean value = QfqPreferencesUtil.getBoolean(activity.getApplicationContext(), HAS_SHOW_PRIVACY);
        if (value) {
            return true;
        }

        // The screen is started as a side effect, and the user's answer arrives later as the
        // result for REQ_CODE.
        QfqActivityUtil.startActivityForResult(activity, QfqPrivacyActivity.class, REQ_CODE);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(this, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qfq_privacy);
        ivHeader = findViewById(R.id.iv_header);
        // The header and title views are hidden, and the body text carries its own bold heading
        // instead.
        ivHeader.setVisibility(View.GONE);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.GONE);
        tvContent = findViewById(R.id.tv_content);
        tvPositive = findViewById(R.id.tv_positive);
        tvNegative = findViewById(R.id.tv_negative);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("本隐私政策将向您说明:\n");
        appendEmptyLine(builder);

        builder.append("1、为了让您能够正常使用本APP相关功能，我们将向你申请以下权限：存储空间、电话权限和地理位置等权限,您有权拒绝或者撤回授权；\n");
        appendEmptyLine(builder);

        builder.append("2、未经您同意，我们不会从第三方获取，共享或者对外提供您的信息；\n");
        appendEmptyLine(builder);

        builder.append("3、我们会采取安全防护措施来保护您的隐私。\n");
        appendEmptyLine(builder);

        // The link spans below are counted back from the end of this sentence. Twenty-three
        // characters follow 《用户服务协议》: the full stop plus the 22-character closing clause. That
        // places the agreement title at length-31 to length-23, and 《隐私政策》 at length-38 to
        // length-32, with 和 between them. Any edit after the titles shifts both ranges.
        builder.append("您可以查看完整的《隐私政策》和《用户服务协议》。如您同意，请点击下方按钮开始接受我们的服务。");

        // The heading is 12 characters long (ten characters, the colon and the newline), so the
        // size, colour and bold spans cover exactly the first line and its break.
        int lengthTitle = "本隐私政策将向您说明:\n".length();
        builder.setSpan(new AbsoluteSizeSpan(16, true), 0, lengthTitle, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0C0C0C")), 0, lengthTitle, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, lengthTitle, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // 《隐私政策》
        builder.setSpan(new QfqClickSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                QfqWebUtil.toPrivacy(QfqPrivacyActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The QfqClickSpan version supplies the link colour, and the underline is then
                // kept off.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, builder.length() - 38, builder.length() - 32, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // 《用户服务协议》
        builder.setSpan(new QfqClickSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                QfqWebUtil.toProtocol(QfqPrivacyActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, builder.length() - 31, builder.length() - 23, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tvContent.setText(builder);
        // LinkMovementMethod makes the ClickableSpans respond to taps. Without it the links would
        // be drawn but would do nothing.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        tvPositive.setOnClickListener(v -> {
            finish(RESULT_OK);

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        tvNegative.setOnClickListener(v -> {
            disagreeProtocol();

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void appendEmptyLine(@NonNull SpannableStringBuilder builder) {
        // A newline drawn at 4 dp leaves a small gap between paragraphs instead of a full blank
        // line.
        builder.append("\n", new AbsoluteSizeSpan(4, true), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the screen can only close through its buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    private void disagreeProtocol() {
        // When agreement is not mandatory, declining still finishes with RESULT_OK. That also
        // stores the flag, so the prompt does not reappear.
        boolean mustAgree = QfqSplashManager.getInstance().getConfig().isMustAgreeProtocol();
        if (!mustAgree) {
            finish(RESULT_OK);
            return;
        }

        updateDialog();
    }

    private void updateDialog() {
        // The first panel is replaced in place by the second, without starting a new screen.
        View contentView1 = findViewById(R.id.ll_content_1);
        contentView1.setVisibility(View.GONE);

        View contentView2 = findViewById(R.id.ll_content_2);
        contentView2.setVisibility(View.VISIBLE);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("需同意隐私政策、服务条款才能继续享受我们的服务\n\n");
        builder.append("您的信任对我们非常重要！如您仍不同意本隐私政策与服务条例，很遗憾我们难以为您继续服务～");

        // The offsets index the first sentence: characters 3–6 are 隐私政策 and 8–11 are 服务条款, with
        // the enumeration comma at 7. Changing the opening words moves both links.
        builder.setSpan(new QfqClickSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                QfqWebUtil.toPrivacy(QfqPrivacyActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, 3, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        builder.setSpan(new QfqClickSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                QfqWebUtil.toProtocol(QfqPrivacyActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }


        }, 8, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView textView2 = findViewById(R.id.tv_content_2);
        textView2.setText(builder);
        textView2.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.tv_exit_app).setOnClickListener(v -> {
            // Only this button returns RESULT_CANCELED, leaving the flag unset so hasShow launches
            // the screen again next time.
            finish(RESULT_CANCELED);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        findViewById(R.id.tv_browse_mode).setOnClickListener(v -> {
            // Browse mode is handled exactly like agreement: RESULT_OK is returned and the flag is
            // stored.
            finish(RESULT_OK);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        findViewById(R.id.tv_ok).setOnClickListener(v -> {
            finish(RESULT_OK);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * The flag is persisted before the result is set. overridePendingTransition(0, 0) after
     * finish() removes the closing animation.
     */
    private void finish(int resultCode) {

        if (resultCode == RESULT_OK) {
            QfqPreferencesUtil.putBoolean(getApplicationContext(), HAS_SHOW_PRIVACY, true);
        }

        setResult(resultCode);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Shared link style: a fixed blue (99, 169, 248) with no underline. super is not called, so
     * the theme's link colour is never applied.
     */
    private abstract static class QfqClickSpan extends ClickableSpan {

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.rgb(99, 169, 248));
            ds.setUnderlineText(false);
        }
    }
}
