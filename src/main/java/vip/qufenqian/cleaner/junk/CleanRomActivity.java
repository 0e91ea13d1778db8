/*
 * Screen that runs the junk deletion for the user's choice. onCreate narrows ScanManager's junk
 * list to the packages named in the intent's selected list and hands them to deleteFiles, with
 * this activity as the DeleteListener. The listener callbacks keep a running byte count in the
 * text. When deletion finishes, they reset JunkActivity.flowState and open the success screen.
 */
package vip.qufenqian.cleaner.junk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vip.qufenqian.cleaner.SuccessActivity;
import vip.qufenqian.cleaner.database.CachePath;
import vip.qufenqian.cleaner.scan.ScanManager;
import vip.qufenqian.cleaner.scan.task.DeleteListener;
import vip.qufenqian.cleaner.util.FileUtils;

/**
 * Cleans the junk the scan found for the chosen apps ({@code selected} package names): it deletes
 * their paths, counts the freed size, then shows the success screen and ends the cleaner flow.
 */
public class CleanRomActivity extends Activity implements DeleteListener {
    private TextView sizeText;
    /**
     * Size reported once by onTotalSize; deleted is the running sum built up by onBytesDeleted.
     */
    private long total;
    private long deleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sizeText = new TextView(this);
        sizeText.setGravity(Gravity.CENTER);
        sizeText.setTextSize(20);
        sizeText.setText("正在清理…");
        setContentView(sizeText);
        ArrayList<String> selected = getIntent().getStringArrayListExtra("selected");
        List<CachePath> chosen = new ArrayList<>();
        for (CachePath path : ScanManager.getInstance().getJunkItems()) {
            // Without the selected extra nothing matches, so deleteFiles receives an empty list.
            if (selected != null && selected.contains(path.getPackageName())) {
                chosen.add(path);
            }
        }
        ScanManager.getInstance().deleteFiles(chosen, this);
    }

    @Override
    public void onTotalSize(long bytes) {
        total = bytes;
    }

    @Override
    public void onBytesDeleted(long bytes) {
        deleted += bytes;
        // Text changes go through runOnUiThread because the callback thread is not assumed to be
        // the main one.
        runOnUiThread(() -> sizeText.setText("已清理 " + FileUtils.formatSize(deleted)));
    }

    @Override
    public void onDeleteFinished() {
        runOnUiThread(() -> {
            JunkActivity.flowState = 0;
            // The flow state is reset either way, but the success screen is skipped if the user
            // has already left this screen.
            if (!isFinishing()) {
                // Shows the larger of the reported total and the counted bytes; for example, a
                // total of 0 with 5 MB deleted shows 5 MB.
                SuccessActivity.start(this, "垃圾清理", "已清理 " + FileUtils.formatSize(Math.max(total, deleted)),
                        "#FFB600", "#FF8A00", "cleaner_junk_feed");
            }
        });
    }
}
