/*
 * Tests hot updates against a local MockWebServer. HotUpdateModule.hotPatch downloads a zip,
 * unpacks it under the files directory and reports success, and a later start or the main screen's
 * teardown makes React Native load that bundle. BundleLoader's checks, failed or corrupt
 * downloads, and DownloadManager's progress totals are also tested.
 */
package com.telbevik.meijia.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.telbevik.meijia.partner.bridge.PrefsStore;
import com.telbevik.meijia.partner.bundle.BundleLoader;
import com.telbevik.meijia.partner.download.DownloadManager;
import com.telbevik.meijia.partner.openapi.PartnerFacade;
import com.telbevik.meijia.partner.rn.HotUpdateModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Arguments alternate between entry name and UTF-8 text, so an odd count ends in an
     * out-of-bounds error. The stream is closed before toByteArray so the zip's central directory
     * gets written.
     */
    static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Queues the reply before starting the app, then passes patch_url in a React map and records
     * the callback in a Calls.
     */
    private Host.Calls patch(MockResponse response) throws Exception {
        server.enqueue(response);
        Host.start(null);
        WritableMap args = Arguments.createMap();
        args.putString("patch_url", server.url("/patch.zip").toString());
        Host.Calls calls = new Host.Calls();
        Host.module(HotUpdateModule.class).hotPatch(args, calls);
        return calls;
    }

    private File patchBundle() throws Exception {
        Host.Calls calls = patch(new MockResponse().setBody(new Buffer().write(
                zip("bundle/index.android.bundle", "console.log('v2');"))));
        // The looper is idled until the callback has been called.
        Host.await(() -> calls.last() != null);
        assertEquals("success", calls.last()[0]);
        // The archive's bundle/ folder lands directly under the files directory.
        return new File(Host.app().getFilesDir(), "bundle/index.android.bundle");
    }

    @Test
    public void hotPatchDownloadsTheBundleAndTheNextStartLoadsIt() throws Exception {
        File bundle = patchBundle();
        assertEquals("console.log('v2');", new String(Files.readAllBytes(bundle.toPath()), StandardCharsets.UTF_8));
        assertTrue(PrefsStore.isRnDownloaded());
        assertFalse(new File(Host.app().getFilesDir(), "bundle.zip").exists());

        PartnerFacade.setApplication(Host.app());
        // Logs are cleared so the start message found below can only come from the second start.
        ShadowLog.clear();
        Host.start(null);
        // Both the context's source URL and the ReactNative startup log name the downloaded file.
        assertEquals(bundle.getAbsolutePath(), Host.react().getSourceURL());
        assertTrue(ShadowLog.getLogsForTag("ReactNative").stream()
                .anyMatch(l -> l.msg.startsWith("Running \"pritefen\" with bundle " + bundle.getAbsolutePath())));
    }

    @Test
    @Config(application = HostFlowTest.HostApp.class)
    public void closingTheMainScreenOfALoggedInUserLoadsTheDownloadedBundle() throws Exception {
        // A non-empty ticket stands for a logged-in user; it is reset to the empty default at the
        // end.
        HostFlowTest.HostApp.ticket = "T-1";
        File bundle = patchBundle();
        ActivityController<MainActivity> main = Host.start(null);
        // Destroying the main screen triggers the switch, and idling lets the new context be
        // created before it is checked.
        main.pause().stop().destroy();
        Host.idle();
        assertEquals(bundle.getAbsolutePath(), Host.react().getSourceURL());
        HostFlowTest.HostApp.ticket = "";
    }

    @Test
    public void findValidBundleRefusesChangedBytesAndAnotherVersion() throws Exception {
        File bundle = patchBundle();
        assertEquals(bundle.getAbsolutePath(), BundleLoader.findValidBundle(Host.app(), "index.android.bundle"));

        Files.write(bundle.toPath(), "tampered".getBytes(StandardCharsets.UTF_8));
        // Changed bytes alone make the bundle invalid, so its content is checked.
        assertNull(BundleLoader.findValidBundle(Host.app(), "index.android.bundle"));

        Files.write(bundle.toPath(), "console.log('v2');".getBytes(StandardCharsets.UTF_8));
        // With the original bytes back, raising the stored version by one still gives null, so the
        // stored version must match as well.
        PrefsStore.setBundleVersion(PrefsStore.getBundleVersion() + 1);
        assertNull(BundleLoader.findValidBundle(Host.app(), "index.android.bundle"));
    }

    @Test
    public void unzipSkipsEntriesOutsideTheTarget() throws Exception {
        File dir = Files.createTempDirectory("unzip").toFile();
        File zip = new File(dir, "in.zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            // If extracted, ../evil.txt would resolve into dir itself, next to out.
            out.write(zip("../evil.txt", "x", "ok/a.txt", "a"));
        }
        BundleLoader.unzip(zip, dir + "/out");
        assertTrue(new File(dir, "out/ok/a.txt").exists());
        // Only the entry inside out is written; the escaping entry is dropped without failing the
        // unzip.
        assertFalse(new File(dir, "evil.txt").exists());
    }

    @Test
    public void failedDownloadsMarkNothing() throws Exception {
        // Two failure modes: an HTTP 500, and a 64 KiB body cut off by a disconnect partway
        // through.
        for (MockResponse failure : new MockResponse[]{new MockResponse().setResponseCode(500),
                new MockResponse().setBody(new Buffer().write(new byte[64 * 1024]))
                        .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)}) {
            // Logs are cleared on each round so the previous failure's entry cannot end the wait
            // early.
            ShadowLog.clear();
            Host.Calls calls = patch(failure);
            // A failure gives no callback, so the wait ends on an exception logged under app_mall
            // instead.
            Host.await(() -> ShadowLog.getLogsForTag("app_mall").stream().anyMatch(l -> l.msg.contains("Exception")));
            assertNull(calls.last());
            assertFalse(PrefsStore.isRnDownloaded());
        }
    }

    @Test
    public void aCorruptZipIsNeitherReportedNorMarked() throws Exception {
        Host.Calls calls = patch(new MockResponse().setBody("not a zip"));
        // Waiting for either outcome means a callback, should one arrive, ends the wait at once
        // and is then rejected by the next assertion.
        Host.await(() -> calls.last() != null || ShadowLog.getLogsForTag("app_mall").stream()
                .anyMatch(l -> l.msg.contains("RuntimeException")));
        assertNull(calls.last());
        assertFalse(PrefsStore.isRnDownloaded());
    }

    @Test
    public void aSmallerSecondDownloadReportsItsOwnLength() throws Exception {
        // getInstance returns a shared manager, so the file callback is cleared first and the
        // download callback is removed at the end.
        DownloadManager manager = DownloadManager.getInstance();
        manager.setFileCallback(null);
        List<long[]> progress = new ArrayList<>();
        File[] done = {null};
        manager.setDownloadCallback(new DownloadManager.DownloadCallback() {
            public void onProgress(long read, long total, boolean finished) {
                progress.add(new long[]{read, total});
            }

            public void onComplete(File file) {
                done[0] = file;
            }

            public void onError(String error) {
            }
        });
        // The larger file goes first. The last progress report must carry 1024 as both bytes read
        // and total, not a total left over from the 4096-byte download.
        for (int size : new int[]{4096, 1024}) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[size])));
            done[0] = null;
            manager.startDownload(server.url("/f").toString(), Host.app().getFilesDir() + "/f" + size);
            Host.await(() -> done[0] != null);
        }
        manager.setDownloadCallback(null);
        assertEquals("[1024, 1024]", java.util.Arrays.toString(progress.get(progress.size() - 1)));
    }

    @Test
    public void injectBundleLoaderMakesTheRunningAppLoadTheFile() throws Exception {
        Host.start(null);
        File file = new File(Host.app().getFilesDir(), "other.bundle");
        Files.write(file.toPath(), "42".getBytes(StandardCharsets.UTF_8));
        // The file holds the two-byte script 42, which is why the JS log reports 2 bytes.
        BundleLoader.injectBundleLoader((ReactApplicationContext) Host.react(), file.getAbsolutePath(), true);
        Host.idle();
        assertEquals(file.getAbsolutePath(), Host.react().getSourceURL());
        assertTrue(ShadowLog.getLogsForTag("ReactNativeJS").stream()
                .anyMatch(l -> l.msg.equals("Loaded bundle " + file.getAbsolutePath() + " (2 bytes)")));
    }
}
