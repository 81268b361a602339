/*
 * Runs the image features of the React Native modules under Robolectric: compressing from base64,
 * a local file or an HTTP URL, exporting and saving, waiting for the storage permission, the four
 * save modes of saveImagesWithUrls, and dialling. A MockWebServer on the loopback address serves
 * the same red 400x200 PNG for every path under /img and 404 for any other path, so network
 * sources are deterministic. Each test starts the host with image-read permission granted, calls a
 * module method with a Host.Calls collector, then waits on Host for a callback, toast or JS event
 * before asserting on files, sizes and payloads.
 */
package com.telbevik.meijia.partner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.telbevik.meijia.partner.bridge.FileUtils;
import com.telbevik.meijia.partner.rn.CompressModule;
import com.telbevik.meijia.partner.rn.RNShareModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    /**
     * Built once per class, 400 wide by 200 tall and solid red, so every source decodes to the
     * same pixels and the expected sizes below follow from these two numbers.
     */
    static final byte[] PNG = png(400, 200);
    /**
     * NO_WRAP keeps the encoding on one line, so it can be passed as a url value or appended to a
     * data: prefix unchanged.
     */
    static final String BASE64 = Base64.encodeToString(PNG, Base64.NO_WRAP);
    private final MockWebServer server = new MockWebServer();

    /**
     * Fills a bitmap with one colour and encodes it as PNG, which is lossless, so the quality
     * argument has no effect on the bytes.
     */
    static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        // Only paths starting with /img get image bytes; anything else, such as /missing.png in
        // the mode 3 test, gets a 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/img") ? new MockResponse().setBody(new Buffer().write(PNG))
                        : new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the server pick a free port; url() builds addresses from the port actually
        // bound.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The permission is granted before the host starts; the permission test revokes it
        // afterwards to exercise the waiting path.
        Host.grant(Manifest.permission.READ_MEDIA_IMAGES);
        Host.start(null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Builds the options map with url, an optional size under the given key and the noData flag,
     * runs compressImg and returns the arguments of the last callback.
     */
    private Object[] compress(String url, String key, int size, boolean noData) {
        WritableMap options = Arguments.createMap();
        options.putString("url", url);
        if (key != null) {
            options.putInt(key, size);
        }
        ((Map<String, Object>) options).put("noData", noData);
        Host.Calls calls = new Host.Calls();
        Host.module(CompressModule.class).compressImg(options, calls);
        // compressImg answers off the calling thread, so the helper polls until a callback has
        // been recorded.
        Host.await(() -> calls.last() != null);
        return calls.last();
    }

    @Test
    public void compressImgScalesRotatesAndSavesEachSource() throws Exception {
        File local = new File(Host.app().getFilesDir(), "local.png");
        Files.write(local.toPath(), PNG);
        // Three sources: base64 with width 100 and data returned, the local file with no size key,
        // and a served URL with the wh key at 100.
        Object[][] results = {compress(BASE64, "width", 100, false), compress(local.getPath(), null, 0, true),
                compress(url("/img/a.png"), "wh", 100, true)};
        // Expected pairs are the source dimensions swapped, as after a quarter turn: width 100
        // scales 400x200 to 100x50, reported as 50x100; with no size key the full image comes back
        // as 200x400.
        int[][] sizes = {{50, 100}, {200, 400}, {50, 100}};
        for (int i = 0; i < results.length; i++) {
            assertEquals("success", results[i][0]);
            Map<?, ?> map = (Map<?, ?>) results[i][1];
            File file = new File(Uri.parse((String) map.get("uri")).getPath());
            assertTrue(file.exists());
            assertEquals(sizes[i][0], map.get("width"));
            assertEquals(sizes[i][1], map.get("height"));
            // Only the first call passed noData false, so only it returns base64, and that must
            // match the bytes of the file it saved; the others return an empty string.
            if (i == 0) {
                assertArrayEquals(Files.readAllBytes(file.toPath()), Base64.decode((String) map.get("data"), Base64.DEFAULT));
            } else {
                assertEquals("", map.get("data"));
            }
        }
    }

    @Test
    public void compressImgOnGarbageCallsBackError() {
        // A string that is neither base64, a file path nor a URL produces "error" as the first
        // callback argument.
        assertEquals("error", compress("no image at all", null, 0, true)[0]);
    }

    /**
     * Asks for a save under the name "saved" and returns the collector without waiting, so each
     * caller decides how to wait.
     */
    private Host.Calls export(String url) {
        WritableMap options = Arguments.createMap();
        options.putString("url", url);
        options.putString("type", "save");
        options.putString("name", "saved");
        Host.Calls calls = new Host.Calls();
        Host.module(RNShareModule.class).imageExport(options, calls);
        return calls;
    }

    @Test
    public void imageExportSavesUrlsAndBase64() {
        // Both a served URL and a data URI must succeed and leave a file behind.
        for (String url : new String[]{url("/img/b.png"), "data:image/png;base64," + BASE64}) {
            Host.Calls calls = export(url);
            Host.await(() -> calls.last() != null);
            assertEquals("success", calls.last()[0]);
            // The saved path is taken from the toast by stripping its fixed prefix.
            String path = Host.toast().replace("图片保存到：", "");
            assertTrue(new File(path).exists());
        }
        // The name option determines the file name, with a .jpg extension, in the app directory.
        File named = new File(FileUtils.getAppDirectory(), "saved.jpg");
        assertTrue(named.exists());

        // An empty url toasts and never calls back; idle drains pending work before the toast and
        // the empty collector are checked.
        Host.Calls none = export("");
        Host.idle();
        assertEquals("图片地址不能为空", Host.toast());
        assertNull(none.last());
    }

    @Test
    public void saveWaitsForTheStoragePermissionGrantedThroughMainActivity() {
        // With the permission denied the export is parked: no callback after idle, only a
        // permission request from MainActivity.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Host.Calls calls = export("data:image/png;base64," + BASE64);
        Host.idle();
        assertNull(calls.last());
        MainActivity main = (MainActivity) Host.react().getCurrentActivity();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        Host.grant(Manifest.permission.READ_MEDIA_IMAGES);
        // Request code 1 with result 0 (PERMISSION_GRANTED); the assertion right after, with no
        // wait, shows the parked export finishes inside this call.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{0});
        assertEquals("success", calls.last()[0]);
    }

    private void save(List<Object> images, String sessionId, int mode) {
        // ReadableArray is supplied as a lambda returning a fresh copy of the list, so each read
        // by the module sees the images in the given order.
        ReadableArray array = () -> new ArrayList<>(images);
        Host.module(RNShareModule.class).saveImagesWithUrls(array, sessionId, mode);
    }

    @Test
    public void saveMode1SavesEveryImageToTheGallery() {
        // Mode 1 downloads and saves each image: one event per image with down=1 and save=1, and
        // files ending in _0.jpg and _1.jpg.
        save(Arrays.asList(url("/img/1.png"), url("/img/2.png")), "s1", 1);
        Host.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // type counts up with the image's position here: 0 for the first image, 1 for the second.
        assertEquals("[{data={type=0, down=1, save=1}}, {data={type=1, down=1, save=1}}]", Host.js("SaveAndShareImage").toString());
        assertEquals(2, FileUtils.getAppDirectory().list((d, n) -> n.endsWith("_0.jpg") || n.endsWith("_1.jpg")).length);
    }

    @Test
    public void saveMode2SharesTheImagesThroughTheChooser() {
        // Mode 2 shares instead: a chooser wrapping ACTION_SEND_MULTIPLE with both images as
        // streams, and still one JS event per image.
        save(Arrays.asList(url("/img/1.png"), url("/img/2.png")), "s2", 2);
        Host.await(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(2, Host.js("SaveAndShareImage").size());
    }

    @Test
    public void saveMode3ChecksTheFirstImage() {
        // Mode 3 with a served image emits one event; a second call whose URL gets a 404 ends in
        // the failure toast instead.
        save(Arrays.asList(url("/img/1.png")), "s3", 3);
        Host.await(() -> !Host.js("SaveAndShareImage").isEmpty());
        assertEquals("{data={type=0, down=1, save=3}}", Host.js("SaveAndShareImage").get(0));
        save(Arrays.asList(url("/missing.png")), "s3", 3);
        Host.await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void saveMode4SavesTheBase64Cover() {
        // Mode 4 ignores the empty list and treats the sessionId argument as a base64 image, so
        // exactly one new file appears.
        int before = FileUtils.getAppDirectory().list().length;
        save(new ArrayList<>(), BASE64, 4);
        Host.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("{data={type=0, down=1, save=4}}", Host.js("SaveAndShareImage").get(0));
        assertEquals(before + 1, FileUtils.getAppDirectory().list().length);
    }

    @Test
    public void callPhoneOpensTheDialer() {
        // The dialer is started synchronously with the number as a tel: URI.
        Host.module(RNShareModule.class).callPhone("10086");
        Intent dial = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }
}
