/*
 * Drives DownloadFileService through real service starts and reads its results back from the
 * broadcasts Robolectric recorded. modes() keeps only broadcasts with the service's action and
 * user_mode 7, which download() sets on every request, so other traffic is not counted. download()
 * then waits until mode 4 or 5 appears. The tests check the order of modes, the bytes written
 * under APP, what is left on disk after a failed fetch, and the value onStartCommand returns.
 */
package com.talmevio.englishalphabet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DownloadFileServiceTest extends AppTestBase {

    /** The modes of the broadcasts the service sent for user_mode 7. */
    private List<Integer> modes() {
        List<Integer> modes = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.talmevio.englishalphabet.downloadfileservice".equals(intent.getAction())
                    && intent.getIntExtra("user_mode", 0) == 7) {
                modes.add(intent.getIntExtra("mode", 0));
                // Any mode 6 broadcast must carry a progress of at least 0.1. The check runs on
                // every call of modes(), including each poll made by waitUntil.
                if (intent.getIntExtra("mode", 0) == 6) assertTrue(intent.getFloatExtra("progress", 0) >= 0.1f);
            }
        }
        return modes;
    }

    private void download(String url, String out) {
        Application app = RuntimeEnvironment.getApplication();
        // The service writes into out, so its folder is created first; mkdirs does nothing when
        // the folder already exists.
        new File(out).getParentFile().mkdirs();
        app.startService(new Intent(app, DownloadFileService.class)
                .putExtra("user_mode", 7).putExtra("in_file", url).putExtra("out_file", out));
        // modes() is rebuilt from the whole broadcast log on each poll, so a 4 or 5 from an
        // earlier download in the same test would end the wait at once.
        waitUntil(() -> modes().contains(4) || modes().contains(5));
    }

    @Test
    public void reportsProgressThenDone() throws Exception {
        // 4 << 20 is 4,194,304 bytes, and the fixed seed makes the data the same on every run.
        byte[] data = new byte[4 << 20];
        new Random(1).nextBytes(data);
        File served = new File(server.root(), "uploads/big file.bin");
        java.nio.file.Files.write(served.toPath(), data);
        String out = APP + "/downloads/big.bin";
        download("http://downloads.example/uploads/big file.bin", out);
        List<Integer> modes = modes();
        assertTrue(modes.toString(), modes.contains(6));
        assertEquals(4, (int) modes.get(modes.size() - 1));
        assertArrayEquals(data, read(out));
    }

    @Test
    public void missingFileReportsAnErrorAndLeavesNothing() {
        String out = APP + "/downloads/missing.bin";
        download("http://downloads.example/uploads/missing.bin", out);
        assertEquals(List.of(5), modes());
        // Neither the target file nor its .temp sibling may remain after the failed fetch.
        assertFalse(new File(out).exists());
        assertFalse(new File(out + ".temp").exists());
    }

    @Test
    public void isNotRestartedWithoutItsIntentWhenTheSystemKillsIt() {
        // setupService creates the service without starting it, so onStartCommand can be called
        // directly and its return value read.
        DownloadFileService service = Robolectric.setupService(DownloadFileService.class);
        int restart = service.onStartCommand(new Intent().putExtra("user_mode", 7)
                .putExtra("in_file", "http://downloads.example/uploads/missing.bin")
                .putExtra("out_file", APP + "/downloads/missing.bin"), 0, 1);
        waitUntil(() -> modes().contains(5));
        assertEquals(Service.START_NOT_STICKY, restart);
    }
}
