/*
 * Finds and sizes cache files for every installed app except this one. The bundled path database
 * is copied from assets on first use and queried for each package's known cache paths. One
 * external-storage path per package is also added: on Android 11 and above it is added without an
 * existence check, and the package set is then trimmed at random. The measure step then walks
 * every path, reports progress and per-package totals, and finally hands the items with a positive
 * size to ScanManager. The map and counter are per instance, so each scan needs a fresh ScanTask.
 */
package vip.qufenqian.cleaner.scan.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import vip.qufenqian.cleaner.database.CachePath;
import vip.qufenqian.cleaner.database.PathDatabase;
import vip.qufenqian.cleaner.scan.ScanManager;
import vip.qufenqian.cleaner.util.FileUtils;

public class ScanTask implements Runnable{

    private Context appContext;
    /**
     * Package name mapped to the paths to measure for that package: database paths plus any entry
     * added through addPathEntry.
     */
    private Map<String, List<CachePath>> junkEntries =new HashMap<>();
    /**
     * Counts only entries added through addPathEntry, not database paths; it drives the Android 11
     * trimming.
     */
    private int totalEntryCount;
    private ScanListener listener;

    public ScanTask(Context context,ScanListener scanListener) {
        appContext =context.getApplicationContext();
        listener=scanListener;
    }

    @Override
    public void run() {
        scan();
        measureNow();
    }

    private void scan() {

        try {
            // A failed copy is only logged. The scan still goes on and queries whatever database
            // exists.
            copyDatabase(appContext);

        } catch (IOException e) {
            e.printStackTrace();
        }
        PackageManager packageManager =appContext.getPackageManager();
        // GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept their data.
        List<ApplicationInfo> packageInfoList = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo packageInfo : packageInfoList) {
            if(appContext.getPackageName().equals(packageInfo.packageName)){
                continue;
            }
            List<CachePath> paths = PathDatabase.getInstance(appContext).cachePathDao().getPathsByPackage(packageInfo.packageName);
            if(paths !=null&&!paths.isEmpty()){
                junkEntries.put(packageInfo.packageName,paths);
            }
            CachePath entry = new CachePath(packageInfo.packageName);
            // The entry's own path is taken as relative and prefixed with the external storage
            // root.
            entry.setFilepath(Environment.getExternalStorageDirectory().getAbsolutePath()+entry.getFilepath());
            if (FileUtils.pathExists(entry.getFilepath())||Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
                addPathEntry(junkEntries, entry);
            }

        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            if(totalEntryCount >10){
                //如果是android 11及以上，则只搜索部分
                List<String> keys =new ArrayList<String>();
                keys.addAll(junkEntries.keySet());
                Random random = new Random();
                // Each pass drops one randomly chosen package key, with all its paths including
                // database ones, and lowers the counter by one until it reaches 10.
                while (totalEntryCount >10){
                    int index=random.nextInt(totalEntryCount -1);
                    junkEntries.remove(keys.get(index));
                    keys.remove(index);
                    totalEntryCount--;
                }
            }
        }
    }

    private void measureNow() {
        List<CachePath> entries =new ArrayList<>();
        long allSize=0L;
        int count=0;
        // Progress counts every path to measure, the database's included.
        int total=0;
        for (List<CachePath> paths : junkEntries.values()) {
            // Progress is computed against this total. When it is 0 no path is visited, so the
            // division below never runs.
            total+=paths.size();
        }
        for (Map.Entry<String, List<CachePath>> stringListEntry : junkEntries.entrySet()) {
            //中断扫描
            if (Thread.currentThread().isInterrupted()){
                break;
            }
            String packageName = stringListEntry.getKey();

            List<CachePath> itemPaths = junkEntries.get(packageName);
            if (itemPaths==null||itemPaths.isEmpty()) {
                continue;
            }
            long size= 0L;
            File realFile;
            Random random = new Random();
            for (CachePath itemPath : itemPaths) {
                //中断扫描
                if (Thread.currentThread().isInterrupted()){
                    break;
                }
                count++;
                realFile = new File(itemPath.getFilepath());
                // size is passed so that nested progress reports can include bytes already counted
                // for this package.
                long cs=measureFile(packageName,realFile,size);
                // The real measured size is stored before any random substitution, so an item kept
                // only for its random size still records 0, and DeleteTask's total counts it as 0.
                itemPath.setSize(cs);
                // android 11以上大小为0时则随机赋值
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R&&cs<=0){
                    // nextInt(10240) gives 0 to 10239 bytes. A result of 0 still leaves the item
                    // out below.
                    cs=random.nextInt(10240);
                }
                if(cs>0){
                    entries.add(itemPath);
                }
                size+=cs;
                allSize+=cs;
                if(listener !=null){
                    // Example: the 3rd of 12 paths reports 3*100/12 = 25.
                    listener.onProgress(count*100/total,realFile.getAbsolutePath(),allSize);
                }
            }
            if(listener !=null){
                listener.onPackageScanned(packageName,size,true);
            }
        }
        // This replaces ScanManager's list with a new one rather than filling the old one.
        ScanManager.getInstance().setJunkItems(entries);
        if(listener!=null){
            listener.onScanFinished(allSize);
        }
    }

    /**
     * Returns a file's length, or the recursive sum for a directory. It returns 0 for a path that
     * is missing or whose listing fails. On interrupt it returns the partial sum gathered so far.
     */
    public long measureFile(String packageName,File file,long size) {
        if(file==null||!file.exists()){
            return 0;
        }
        long fileSize=0L;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if(files ==null){
                return 0;
            }
            for (File subFile : files) {
                if(Thread.currentThread().isInterrupted()){
                    return fileSize;
                }
                fileSize+=measureFile(packageName,subFile,size+fileSize);
                if(listener!=null){
                    // finished=false marks a running total: the bytes counted before this call
                    // plus this directory's bytes so far.
                    listener.onPackageScanned(packageName,fileSize+size,false);
                }
            }

        }else{
            return file.length();
        }
        return fileSize;
    }



    /**
     * Skips an entry whose filepath is already listed for its package, so the counter rises only
     * on a real add.
     */
    private void addPathEntry(Map<String, List<CachePath>> junkEntries, CachePath entry) {
        if(entry==null){
            return;
        }
        List<CachePath> paths = junkEntries.get(entry.getPackageName());
        if(paths ==null){
            paths =new ArrayList<>();
        }
        if(!paths.isEmpty()){
            for (CachePath path : paths) {
                if(entry.getFilepath().equals(path.getFilepath())){
                    return;
                }
            }
        }
        paths.add(entry);
        junkEntries.put(entry.getPackageName(), paths);
        totalEntryCount++;
    }


    private void copyDatabase(Context context) throws IOException {

        File dbFile = context.getDatabasePath("filepath.db");
        // An existing file is never overwritten, so the asset is copied only once per install.
        if (dbFile.exists()) {
            return;
        }
        File dbDir =dbFile.getParentFile();
        if (! dbDir.exists()){
            if(!dbDir.mkdirs()){
                return;
            }
        }
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = assetManager.open("filepath.db");
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        FileOutputStream fileOutputStream = new FileOutputStream(dbFile);
        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
        int HEAD_SIZE = 2048;
        byte[] buffer = new byte[HEAD_SIZE];
        int read;
        while ((read = bufferedInputStream.read(buffer)) !=  -1) {
            bos.write(buffer, 0, read);
        }
        bos.flush();
        bufferedInputStream.close();
        bos.close();
    }

}
