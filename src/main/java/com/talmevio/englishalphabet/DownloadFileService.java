/*
 * Runs one file download in a service: a start or bind intent supplies the source, the destination
 * and a caller tag, and myStart hands them to FileDownloader. Listener callbacks turn progress,
 * completion and failure into broadcasts on a fixed action, carrying a status code, the tag and
 * the progress fraction. Bound clients reach the instance through MyBinder. The fields describe
 * only the latest task, so a later start or bind replaces what pause and delete act on.
 */
package com.talmevio.englishalphabet;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

public class DownloadFileService extends Service {
    private static String TAG = "DownloadService";
    int mode = 0;
    /**
     * Echoed in every broadcast so a receiver can match it to its request; 0 when the extra is
     * absent.
     */
    int user_mode = 0;
    BaseDownloadTask singleTask;
    String DownloadInFileName = null;
    String DownloadOutFileName = null;

    float currProgress = 0;
    /**
     * Id returned by start(); DownloadPause and DownloadDelete act on this id only.
     */
    int singleTaskId = 0;

    @Override
    public void onCreate() {
        Log.e(TAG,"onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG,"onDestroy()");
        super.onDestroy();
        myComplete();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG,"onStartCommand()");
        user_mode = intent.getIntExtra("user_mode", 0);
        // Both file extras must be present, since toString on a missing one throws before any
        // download starts.
        DownloadInFileName = intent.getStringExtra("in_file").toString();
        DownloadOutFileName = intent.getStringExtra("out_file").toString();
        myStart();
        // Not restarted after the system kills the process: a restart would bring no intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG,"onBind()");
        // Binding starts a download too, so a client that both starts and binds launches two
        // tasks.
        user_mode = intent.getIntExtra("user_mode", 0);
        DownloadInFileName = intent.getStringExtra("in_file").toString();
        DownloadOutFileName = intent.getStringExtra("out_file").toString();
        myStart();
        return new MyBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG,"onUnbind()");
        return super.onUnbind(intent);
    }

    private void myStart() {
        singleTask = FileDownloader.getImpl().create(DownloadInFileName)
                .setPath(DownloadOutFileName)
                .setForceReDownload(true)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFar, int total) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFar, int total) {
                        // Float division turns byte counts into a fraction, and values below 0.1
                        // are raised to 0.1: 5 of 100 is sent as 0.1, 40 of 100 as 0.4.
                        currProgress = (float)soFar / (float)total;
                        if (currProgress < 0.1)
                            currProgress = (float) 0.1;
                        mySendBroadcast(6);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.e(TAG, getString(R.string.str_download_complete));
                        myComplete();
                        // Broadcast status codes: 4 completed, 5 error, 6 progress.
                        mySendBroadcast(4);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFar, int total) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Log.e(TAG, getString(R.string.str_download_error));
                        myComplete();
                        mySendBroadcast(5);
                        // Runs after the error broadcast, so receivers hear of the failure before
                        // the partial files and record are removed.
                        DownloadDelete();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                });
        singleTaskId = singleTask.start();
    }

    public void myComplete() {
        return;
    }

    public void DownloadPause(){
        Log.d("DownloadFile", "pause_single task:" + singleTaskId);
        FileDownloader.getImpl().pause(singleTaskId);
    }

    public void DownloadDelete(){
        // Clears the downloader's stored record for this id, deletes the output file if present,
        // then deletes the temp file the library derives from the same path.
        boolean deleteDataBase = FileDownloader.getImpl().clear(singleTaskId, FileDownloadUtils.getDefaultSaveRootPath());
        File file = new File(DownloadOutFileName);
        boolean deleted = false;
        if (file.exists()) {
            deleted = file.delete();
        }
        Log.d("DownloadFile","delete_single file,deleteDataBase:"+ deleteDataBase + ",strDownloadPath:" + DownloadOutFileName+",deleted:"+deleted);
        File tempFile = new File(FileDownloadUtils.getTempPath(DownloadOutFileName));
        tempFile.delete();
    }

    /**
     * This parameter shadows the field mode, and the argument is the value sent.
     */
    private void mySendBroadcast(int mode) {
        Intent intent = new Intent();
        intent.putExtra("mode", mode);
        intent.putExtra("user_mode", user_mode);
        intent.putExtra("progress", currProgress);
        // Only an action is set, so every receiver registered for this action string gets the
        // broadcast.
        intent.setAction("com.talmevio.englishalphabet.downloadfileservice");  //去匹配该action的广播接收器
        sendBroadcast(intent);
    }

    public class MyBinder extends Binder {
        /**
         * Gives bound clients the running instance so they can call DownloadPause or
         * DownloadDelete directly.
         */
        public DownloadFileService getService() {
            return DownloadFileService.this;
        }
    }
}
