/*
 * Checks what RNShareModule sends to WeChat for auth, text, web page, mini-program and image
 * shares. With WeChat marked installed, each share starts an activity in the com.tencent.mm
 * package, and the test reads the SDK's serialized message from the intent extras. The
 * mini-program launch goes through a content query instead, captured by WeChatProvider.
 * MiniEnvModule.changeMiniEnv sets the mini-program type that later shares carry.
 */
package com.telbevik.meijia.partner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.telbevik.meijia.partner.rn.MiniEnvModule;
import com.telbevik.meijia.partner.rn.RNShareModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {
    private RNShareModule share;

    /** WeChat's side of the mini-program launch, which the SDK sends as a query. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the test reads the last query
         * from the class.
         */
        static Uri uri;
        static String[] args;

        @Override
        public Cursor query(Uri u, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            uri = u;
            args = selectionArgs;
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri u, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Image permission is granted before start so image shares do not wait on a permission
        // request.
        Host.grant(Manifest.permission.READ_MEDIA_IMAGES);
        Host.start(null);
        Host.installWeChat();
        share = Host.module(RNShareModule.class);
    }

    /**
     * Drains pending work so the share intent has been started, checks it targets WeChat and
     * returns the extras holding the serialized message.
     */
    private static Bundle sent() {
        Host.idle();
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent.getExtras();
    }

    /**
     * Takes alternating keys and values; an odd number of arguments would fail at i + 1.
     */
    private static WritableMap map(String... keysAndValues) {
        WritableMap map = Arguments.createMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void authorizeAsksForTheUserInfoScope() {
        share.authorizeWX();
        assertEquals("snsapi_userinfo", sent().getString("_wxapi_sendauth_req_scope"));
    }

    @Test
    public void shareInfoSendsTheText() {
        WritableMap options = map("text", "hello");
        options.putInt("type", 1);
        share.shareInfoToWeiXin(options);
        Bundle extras = sent();
        assertEquals("hello", extras.getString("_wxobject_description"));
        // The identifier names the message object's class; endsWith avoids depending on its
        // package.
        assertTrue(extras.getString("_wxobject_identifier_").endsWith("WXTextObject"));
    }

    @Test
    public void shareWebPageSendsThePageWithTheLogoThumb() {
        share.shareWebPage(map("url", "https://a.example/p", "title", "T", "desc", "D"));
        Bundle extras = sent();
        assertEquals("https://a.example/p", extras.getString("_wxwebpageobject_webpageUrl"));
        assertEquals("T", extras.getString("_wxobject_title"));
        // Only checks that a thumbnail was produced; its bytes are not asserted.
        assertTrue(extras.getByteArray("_wxobject_thumbdata").length > 0);
    }

    @Test
    public void shareGoodDetailLaunchesTheMiniProgram() {
        // The provider is registered under the SDK's authority so the launch query lands here.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        Host.module(MiniEnvModule.class).changeMiniEnv("WXMiniProgramTypePreview");
        share.shareGoodDetail(map("routePath", "pages/good?id=7"));
        assertEquals("launchWXMiniprogram", WeChatProvider.uri.getLastPathSegment());
        // After selecting the Preview environment the query arguments include the route path and
        // "2".
        assertTrue(Arrays.asList(WeChatProvider.args).containsAll(Arrays.asList("pages/good?id=7", "2")));
    }

    @Test
    public void shareMiniProgramCarriesTheTypeThatChangeMiniEnvSet() {
        Host.module(MiniEnvModule.class).changeMiniEnv("WXMiniProgramTypeTest");
        // localImg is base64 whose decoded bytes become the thumbnail, as the expected array
        // shows.
        share.shareMiniProgramToWechatFriend(map("routePath", "pages/a", "title", "T", "desc", "D", "localImg", "AQID"));
        Bundle extras = sent();
        // The Test environment set above is carried as type 1.
        assertEquals(1, extras.getInt("_wxminiprogram_type"));
        // startsWith allows the module to append to the route path.
        assertTrue(extras.getString("_wxminiprogram_path").startsWith("pages/a"));
        assertArrayEquals(new byte[]{1, 2, 3}, extras.getByteArray("_wxobject_thumbdata"));
    }

    @Test
    public void shareImagesOffersTheSavedFiles() {
        // Mode 4 first saves one image from the base64 cover; shareImagesToWeChat then offers the
        // saved files.
        share.saveImagesWithUrls(() -> new ArrayList<>(), ImagesTest.BASE64, 4);
        Host.await(() -> !Host.js("SaveAndShareImage").isEmpty());
        share.shareImagesToWeChat();
        // The share comes as a chooser whose wrapped intent carries exactly one stream.
        Intent send = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void imageExportSharesBase64ImagesAndFiles() throws Exception {
        // Scene 1 is passed through to the request's scene field.
        WritableMap options = map("url", ImagesTest.BASE64);
        options.putInt("scene", 1);
        Host.Calls calls = new Host.Calls();
        share.imageExport(options, calls);
        Bundle extras = sent();
        assertEquals("success", calls.last()[0]);
        assertEquals(1, extras.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertTrue(extras.getByteArray("_wximageobject_imageData").length > 0);

        File file = new File(Host.app().getFilesDir(), "a.png");
        Files.write(file.toPath(), ImagesTest.PNG);
        Host.Calls fileCalls = new Host.Calls();
        // A local file path without a scene also shares image bytes, read from the file.
        share.imageExport(map("url", file.getAbsolutePath()), fileCalls);
        assertTrue(sent().getByteArray("_wximageobject_imageData").length > 0);
        assertEquals("success", fileCalls.last()[0]);
    }
}
