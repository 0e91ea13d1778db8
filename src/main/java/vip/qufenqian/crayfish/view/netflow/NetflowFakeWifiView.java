package vip.qufenqian.crayfish.view.netflow;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import vip.qufenqian.crayfish.launcher.AcceleratorLauncher;
import vip.qufenqian.crayfish.util.ViewClicks;
import vip.qufenqian.crayfish.view.ConnectWifiDialog;
import vip.qufenqian.crayfish.view.SimpleDividerItemDecoration;
import vip.qufenqian.netflowlibrary.R;

public class NetflowFakeWifiView extends RecyclerView {
    private List<String> items;
    private int itemCount;
    private Handler handler;
    private ConnectWifiDialog dialog;
    private Runnable timeoutTask;
    private Random random = new Random();
    private int titleLayoutId;
    private int contentLayoutId;
    public NetflowFakeWifiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Wifi_NetflowFakeWifiView);

        titleLayoutId = array.getResourceId(R.styleable.Wifi_NetflowFakeWifiView_wifi_title_layout, R.layout.netflow_layout_fake_wifi_item_title);
        contentLayoutId = array.getResourceId(R.styleable.Wifi_NetflowFakeWifiView_wifi_content_layout, R.layout.netflow_layout_fake_wifi_item);

        array.recycle();
        initView();
    }

    public NetflowFakeWifiView(Context context) {
        this(context, null);
    }

    private void initView() {
        handler = new Handler(Looper.getMainLooper());
        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        setAdapter(new Adapter() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType == 1) {
                    return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(titleLayoutId, parent, false));
                }else {
                    return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(contentLayoutId, parent, false));
                }
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                String item = items.get(position);
                int itemViewType = holder.getItemViewType();
                if (itemViewType == 1) {
                    TextView titleTv = holder.itemView instanceof TextView ? (TextView) holder.itemView : ((TextView) holder.itemView.findViewById(R.id.titleTv));
                    if (titleTv != null) {
                        titleTv.setText(item.replace("##title##", ""));
                    }
                    return;
                }
                TextView nameTv = holder.itemView.findViewById(R.id.nameTv);
                nameTv.setText(item);
                holder.itemView.setOnClickListener(v -> onItemClick(item, v));
            }

            private void onItemClick(String item, View v) {
                showConnectDialog(item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }

            @Override
            public int getItemCount() {
                return items != null ? items.size() : 0;
            }

            @Override
            public int getItemViewType(int position) {
                if (position == 0 && items.get(0).startsWith("##title##")) {
                    return 1;
                }
                return 0;
            }
        });
    }

    public void setData() {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        items.addAll(getItemList());
        getAdapter().notifyDataSetChanged();
    }

    public void setData(String title, int itemCount) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        if (itemCount > 0) {
            this.itemCount = itemCount;
        }
        List<String> itemList = getItemList();
        if (!TextUtils.isEmpty(title)) {
            itemList.add(0, "##title##" + title);
        }
        items.addAll(itemList);
        getAdapter().notifyDataSetChanged();
    }

    private void showConnectDialog(String item) {
        ImageView imageIv;
        TextView infoTv;
        Button cancelBtn;
        Button confirmBtn;

        if (dialog == null) {
            dialog = new ConnectWifiDialog(getContext(), R.layout.netflow_dialog_fake_wifi, R.style.default_dialog_translucent_style);
            imageIv = dialog.findViewById(R.id.imageIv);
            infoTv = dialog.findViewById(R.id.infoTv);
            cancelBtn = (Button) dialog.getCancelButton();
            confirmBtn = (Button) dialog.getConfirmButton();
            ViewClicks.throttleClick(confirmBtn, arg -> onConnectClick(confirmBtn, imageIv, infoTv, arg));
            ViewClicks.throttleClick(cancelBtn, arg -> onCancelClick(imageIv, arg));
            timeoutTask = () -> {
                showConnectFailed(imageIv, infoTv, confirmBtn, cancelBtn);
            };
        }else {
            imageIv = dialog.findViewById(R.id.imageIv);
            infoTv = dialog.findViewById(R.id.infoTv);
            cancelBtn = (Button) dialog.getCancelButton();
            confirmBtn = (Button) dialog.getConfirmButton();
        }
        cancelBtn.setText("取消");
        confirmBtn.setText("连接");
        cancelBtn.setTag("0");
        confirmBtn.setTag("0");
        confirmBtn.setVisibility(View.VISIBLE);
        imageIv.setImageResource(R.drawable.netfow_icon_fake_wifi_normal);
        dialog.setWifiName(item);
        dialog.setStatus("类型: 免费网络");
        infoTv.setText("连接人数: 10000+人");
        confirmBtn.setBackgroundResource(R.drawable.netflow_btn_dialog_fake_wifi_confirm);
        dialog.show();
    }

    private void onConnectClick(Button confirmBtn, ImageView imageIv, TextView infoTv, Object arg) {
        String tag = confirmBtn.getTag().toString();
        if ("1".equals(tag)) {
            return;
        }
        if ("2".equals(tag)) {
            dialog.dismiss();
            AcceleratorLauncher.launch(((Activity) getContext()));
            ((Activity) getContext()).finish();
        } else {
            confirmBtn.setTag("1");
            confirmBtn.setBackgroundResource(R.drawable.netflow_btn_dialog_fake_wifi_confirm_disable);
            imageIv.setImageResource(R.drawable.netfow_icon_fake_wifi_connecting);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.netflow_connecting_wifi_rotate_anim);
            imageIv.startAnimation(animation);
            dialog.setStatus("线路连接中...");
            infoTv.setText("");
            handler.postDelayed(timeoutTask, (random.nextInt(5) + 2) * 1000);
        }
    }

    private void onCancelClick(ImageView imageIv, Object arg) {
        dialog.dismiss();
        handler.removeCallbacks(timeoutTask);
        if (imageIv.getAnimation() != null) {
            imageIv.getAnimation().cancel();
        }
        imageIv.clearAnimation();
    }

    private void showConnectFailed(ImageView imageIv, TextView infoTv, Button confirmBtn, Button cancelBtn) {
        Activity context = null;
        if (getContext() != null) {
            context = (Activity) getContext();
        }
        if (context == null || context.isDestroyed() || context.isFinishing()) {
            return;
        }
        if (imageIv.getAnimation() != null) {
            imageIv.getAnimation().cancel();
        }
        imageIv.clearAnimation();
        imageIv.setImageResource(R.drawable.netfow_icon_fake_wifi_failure);
        dialog.setStatus("附近免费WiFi连接数已满");
        infoTv.setText("请稍后再试");
        confirmBtn.setTag("2");
        cancelBtn.setTag("2");
        cancelBtn.setText("继续尝试");
        confirmBtn.setText("优化网络");
        cancelBtn.setBackgroundResource(R.drawable.netflow_btn_dialog_fake_wifi_cancel);
        cancelBtn.setTextColor(0xFF0093FF);
        confirmBtn.setBackgroundResource(R.drawable.netflow_btn_dialog_fake_wifi_confirm);
    }

    private List<String> getItemList() {
        List<String> items = new ArrayList<>();
        int size = itemCount > 0 ? itemCount : (new Random().nextInt(2) + 5);
        for (int i = 0; i < size; i++) {
            String item = "";
            for (int j = 0; j < 5; j++) {
                item += (char) (Math.random() * 26 + 'A');
            }
            for (int j = 0; j < 3; j++) {
                item += (char) (Math.random() * 10 + '0');
            }
            items.add(item);
        }
        return items;
    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
