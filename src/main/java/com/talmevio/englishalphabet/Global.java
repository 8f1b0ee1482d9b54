/*
 * Application object that sets up the file downloader at start-up. It copies the bundled base
 * library from the assets into the app's data folder when the file is not there yet, opens it, and
 * reads the newest version line from the server. Its public fields hold state the screens share:
 * music playback position and mode, the ad switch and display sizes. The network helpers open a
 * connection on a fresh thread and block the caller until that thread ends, so a result is ready
 * when they return. The ad helpers replace a container's children with an ad once the SDK delivers
 * one.
 */
package com.talmevio.englishalphabet;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.liulishuo.filedownloader.FileDownloader;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The application: the shared player state, the base library, and the file, network and ad
 * helpers that every screen uses.
 */
public class Global extends Application {

    /**
     * Created in onCreate after the copy step, so it is opened over the copied file unless that
     * copy failed.
     */
    public MyAppBaseLibClass myBaseLibClass;

    //MusicServiceOne plays MusicPlayNameOne[MusicCurrPlayPosition]; MusicPlayMode is 1 while it plays
    public String[] MusicPlayNameOne = new String[1];
    public int MusicCurrPlayPosition = 0;
    public int MusicPlayMode = 0;
    public Intent MusicIntentOne;

    public int ADFlag = 1;              //1: ads on
    public String URLVersion;           //newest version online, null when it can't be read

    //[1]: size in dp of a phonetic cell
    public int[] FontSizeDp = {24, 64};
    public int DefaultPyColor = Color.BLACK;
    public int DefaultPySelectColor = Color.RED;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so the download library is ready before a
        // screen can use it.
        FileDownloader.setup(this);

        String baseLib = Constants.MyAppLocalBasePath + "/" + Constants.MyAppBaseLibName;
        // The copy happens only the first time. An existing file, even an older one, is kept as it
        // is.
        if (!fileIsExists(baseLib)) {
            // Creates the folder and any missing parents, without which the FileOutputStream in
            // copy would fail.
            fileMkDir(Constants.MyAppLocalBasePath);
            // try-with-resources closes the asset stream even when the copy throws. A failure is
            // only printed, and the library is still opened below.
            try (InputStream in = getAssets().open(Constants.MyAppBaseLibName)) {
                copy(in, baseLib);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        myBaseLibClass = new MyAppBaseLibClass(this);

        // This blocks start-up until the request ends or times out. With no network, or on any
        // read error, the field stays null.
        URLVersion = ReadUrlLineContent(Constants.MyAppURLBasePath + "version.txt", 0);
    }

    //---------------------------------------文件---------------------------------------
    public boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    public void fileMkDir(String path) {
        new File(path).mkdirs();
    }

    /**
     * Children are removed first, depth first, because File.delete fails on a non-empty folder. A
     * missing path gives null from listFiles, so only the final delete runs, and it does nothing.
     */
    public void deleteDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) deleteDirectory(file.getPath());
                else file.delete();
            }
        }
        dir.delete();
    }

    /** Line line (0 = the first) of a local text file, or null. */
    public String ReadLocalLineContent(String path, int line) {
        // Any read error, including a missing file, gives null, the same result as asking for a
        // line past the end.
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return readLine(reader, line);
        } catch (IOException e) {
            return null;
        }
    }

    private static String readLine(BufferedReader reader, int line) throws IOException {
        String text = reader.readLine();
        for (int i = 0; i < line && text != null; i++) text = reader.readLine();
        return text;
    }

    private static void copy(InputStream in, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports the end of the stream with -1.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }

    //---------------------------------------网络---------------------------------------
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Line line (0 = the first) of the URL's text, or null when it can't be read. */
    public String ReadUrlLineContent(final String url, final int line) {
        // A one-element array lets the worker's Runnable store the line where this method can read
        // it after the join.
        final String[] result = new String[1];
        runOffMainThread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = openUrl(url)) {
                    result[0] = readLine(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)), line);
                } catch (IOException e) {
                    Log.e("Global", "ReadUrlLineContent " + url + ": " + e);
                }
            }
        });
        // The join has finished the worker, so the value is settled: null on any failure. If the
        // wait was interrupted it may also still be null.
        return result[0];
    }

    /** Downloads url to the file path; a failed download leaves no file. */
    public void DownloadUrlFile(final String url, final String path) {
        runOffMainThread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = openUrl(url)) {
                    copy(in, path);
                } catch (IOException e) {
                    Log.e("Global", "DownloadUrlFile " + url + ": " + e);
                    // Removes a partly written file so that callers see a failed download as no
                    // file at all.
                    new File(path).delete();
                }
            }
        });
    }

    /**
     * Connecting and each read time out after ten seconds. An HTTP error status makes
     * getInputStream throw, and the callers then log it.
     */
    private static InputStream openUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection.getInputStream();
    }

    //Android forbids network work on the main thread: the callers wait for a worker thread instead
    private static void runOffMainThread(Runnable work) {
        Thread thread = new Thread(work);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller. The worker keeps running, and the caller
            // returns without its result.
            Thread.currentThread().interrupt();
        }
    }

    //---------------------------------------系统---------------------------------------
    public boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for every running service and matches each one by its full class name.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service.getClassName().equals(className)) return true;
        }
        return false;
    }

    public String getVersion() {
        try {
            // Any failure to look up the package gives null instead of a version name.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /** 0: update and 1: comment open the app's market page; 2 shares the app. */
    public void GotoMarket(int mode) {
        Intent intent;
        // Mode 2 builds a plain-text share wrapped in a chooser. Every other mode, not only 0 and
        // 1, opens the market URI.
        if (mode == 2) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " " + getString(R.string.str_www_no));
            intent = Intent.createChooser(intent, getString(R.string.str_share_app));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        }
        // Needed because the activity is started from the Application context, which has no task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.str_no_market, Toast.LENGTH_SHORT).show();
        }
    }

    public static void copyTextToSystem(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label and holds only the text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    //---------------------------------------腾讯广告---------------------------------------
    /** Asks for the native ad of slot 0..2 and puts it into container when one comes. */
    public void Tencent_ShowNativeAD(final ViewGroup container, NativeExpressAD nativeExpressAD,
                                     NativeExpressADView nativeExpressADView, int slot) {
        // With ads off, nothing is destroyed or loaded, so an old ad view stays as it is.
        if (ADFlag != 1) return;
        if (nativeExpressADView != null) nativeExpressADView.destroy();
        // slot indexes this array, so only 0 to 2 are valid. Any other value throws
        // ArrayIndexOutOfBoundsException.
        String[] posIds = {Constants.Tencent_NativePosID_1, Constants.Tencent_NativePosID_2, Constants.Tencent_NativePosID_3};
        nativeExpressAD = new NativeExpressAD(container.getContext(), posIds[slot], new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> adViews) {
                // Only the first delivered view is shown, replacing whatever the container held,
                // and render is called after the view is attached.
                container.removeAllViews();
                container.addView(adViews.get(0));
                adViews.get(0).render();
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.i("Ad", "onNoAD=" + adError);
            }
        });
        // Asks for one ad, matching the single view taken in onADLoaded.
        nativeExpressAD.loadAD(1);
    }

    /** Asks for the banner of slot 0..1 and puts it into container when one comes. */
    public void Tencent_ShowBanner2AD(Activity activity, final ViewGroup container, UnifiedBannerView bannerView, int slot) {
        if (ADFlag != 1) return;
        if (bannerView != null) bannerView.destroy();
        // slot indexes this array, so only 0 and 1 are valid.
        String[] posIds = {Constants.Tencent_BannerPosID, Constants.Tencent_BannerPosID2};
        // A holder array lets the listener, which is built inside the constructor call, reach the
        // banner assigned afterwards.
        final UnifiedBannerView[] banner = new UnifiedBannerView[1];
        banner[0] = new UnifiedBannerView(activity, posIds[slot], new UnifiedBannerView.UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                container.removeAllViews();
                // The container gets the banner only once an ad arrives. Until then it keeps its
                // old children.
                container.addView(banner[0]);
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.i("Ad", "onNoAD=" + adError);
            }
        });
        banner[0].loadAD();
    }
}
