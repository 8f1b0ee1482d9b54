package com.talmevio.englishalphabet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;

import com.xhp.mylibrary.commonfunc.FileSystemClass;
import com.xhp.mylibrary.zuokufunc.BaseLibClass;
import com.xhp.mylibrary.zuokufunc.LinkLibClass;

import content.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as it joins itself (its manifest, resources, bundled data and real Global) with
 * the content server stand-in behind the HTTP proxy setting. Robolectric plays Android; this
 * class plays the parts Robolectric only records: it creates the services the app starts,
 * destroys the ones it stops, and moves the clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected static final String APP = "/data/data/com.talmevio.englishalphabet";
    protected static ContentServer server;

    private final List<DataSource> played = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Map<Activity, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            deleteTree(new File(APP));
            server = ContentServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    @Before
    public void setUpHost() {
        File[] files = new File(APP).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (!file.getName().equals(Constants.MyAppBaseLibName)) deleteTree(file);
        }
        ShadowStatFs.registerStats(APP, 100_000, 100_000, 100_000);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @After
    public void tearDownHost() {
        FileDownloader.getImpl().pauseAll();
        idle(100);
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        services.clear();
    }

    protected Global global() {
        return (Global) RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as Android does and lets the services it starts run. */
    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        activities.put(controller.get(), controller);
        idle(0);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** Leaves the activity as Back does: it finishes and is destroyed. */
    protected void close(Activity activity) {
        activity.finish();
        activities.remove(activity).pause().stop().destroy();
        idle(0);
    }

    /** The activity the app started last, created as Android would. */
    protected Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started", next != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the clock by ms, running the services the app starts or stops before and after. */
    protected void idle(long ms) {
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        services.values().removeIf(service -> {
            boolean stopped = shadowOf(service.get()).isStoppedBySelf();
            if (stopped) service.destroy();
            return stopped;
        });
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = buildService(name, intent);
                services.put(name, service.create());
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> buildService(String name, Intent intent) {
        try {
            return Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets downloads and the clock run until done holds (at most about 20 s). */
    protected void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the download dialog that is showing to close. */
    protected void waitForDownloads() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no download dialog", dialog != null && dialog.isShowing());
        waitUntil(() -> !dialog.isShowing());
    }

    /** Field field of the record at path (child indexes from the root) in a data file. */
    protected static byte[] field(String file, int library, int field, int... path) throws IOException {
        FileSystemClass fs = new FileSystemClass();
        fs.fs_open(file, 0);
        LinkLibClass link = new LinkLibClass();
        int addr = link.Open(fs, 0) == 0 ? link.GetSubLibAddr(library).Addr : 0;
        BaseLibClass lib = new BaseLibClass();
        lib.Open(fs, addr);
        lib.GoRoot();
        for (int i = 0; i < path.length - 1; i++) lib.GoNextPath(path[i]);
        File out = File.createTempFile("field", null);
        lib.ReadContentToFileByPosition(path[path.length - 1], field, out.getPath());
        byte[] data = Files.readAllBytes(out.toPath());
        out.delete();
        return data;
    }

    protected static byte[] read(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    /** Android's part when a SurfaceView's surface comes: its callbacks hear of it. */
    protected void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        idle(0);
    }

    /** Taps the view under root that shows text. */
    protected static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no " + text, !found.isEmpty());
        found.get(0).performClick();
    }

    /** Whether a MediaPlayer was given the file path. */
    protected boolean played(String path) {
        return played.contains(DataSource.toDataSource(path));
    }

    /** Lets a MediaPlayer started by the app play to its end. */
    protected void playToEnd() {
        idle(1100);
        idle(0);
    }

    /** The texts a view shows, in order, one a line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    protected static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    protected static void deleteTree(File file) {
        File[] files = file.listFiles();
        if (files != null) for (File child : files) deleteTree(child);
        file.delete();
    }
}
