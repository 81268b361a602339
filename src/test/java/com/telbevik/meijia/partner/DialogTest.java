/*
 * Calls RNDialogModule as JS would and checks the dialogs and toasts that result on the
 * Robolectric main looper. It covers the update dialog's optional and forced variants, its
 * download, install and retry states against a local MockWebServer, an empty URL, the loading
 * dialog's minimum display time, and toast gravity.
 */
package com.telbevik.meijia.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevik.meijia.partner.rn.RNDialogModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    private final MockWebServer server = new MockWebServer();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free loopback port, and server.url later gives the matching
        // address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Host.grant(Manifest.permission.READ_MEDIA_IMAGES);
        // The permission is granted before the app starts, so MainActivity is created already
        // holding it.
        main = Host.start(null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Dialog showUpdate(int value, MockResponse apk) {
        // The reply is queued before the dialog exists, because the APK is fetched from this
        // server once confirm is clicked. The first argument picks the variant: 3 is optional and
        // 2 is forced in these tests.
        server.enqueue(apk);
        Host.module(RNDialogModule.class).showConfirmDialog(value, "新版本", "说明", server.url("/app.apk").toString());
        return ShadowDialog.getLatestDialog();
    }

    private static TextView view(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void optionalUpdateDownloadsThenInstallsAndCancelCloses() throws Exception {
        Dialog dialog = showUpdate(3, new MockResponse().setBody(new Buffer().write(new byte[200_000])));
        assertEquals("新版本", view(dialog, R.id.title).getText().toString());
        view(dialog, R.id.confirm).performClick();
        // The looper is idled until the confirm label changes to the install text.
        Host.await(() -> "安装".contentEquals(view(dialog, R.id.confirm).getText()));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progress)).getProgress());
        // Any query string is cut off, so only the requested path is compared.
        assertEquals("/app.apk", server.takeRequest().getPath().replaceAll("\\?.*", ""));

        view(dialog, R.id.confirm).performClick();
        Intent install = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent reaches the saved APK through the app's FileProvider authority, not
        // through a file path.
        assertEquals("content://com.telbevik.meijia.partner.fileprovider/downloads/Download/app.apk", install.getData().toString());

        view(dialog, R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndCancelExits() {
        // An empty reply is enough here because confirm is never clicked.
        Dialog dialog = showUpdate(2, new MockResponse());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("退出应用", view(dialog, R.id.cancel).getText().toString());
        // On a forced update, cancel closes the dialog and also finishes MainActivity.
        view(dialog, R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void failedDownloadOffersToDownloadAgain() {
        Dialog dialog = showUpdate(3, new MockResponse().setResponseCode(500));
        view(dialog, R.id.confirm).performClick();
        Host.await(() -> "重新下载".contentEquals(view(dialog, R.id.confirm).getText()));
        // A 500 reply turns confirm into the download-again label and shows the download-error
        // toast.
        assertEquals("下载异常，请重新下载", Host.toast());
    }

    @Test
    public void updateWithoutUrlShowsNothing() {
        Host.module(RNDialogModule.class).showConfirmDialog(3, "t", "c", "");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loadingShowsDismissesAfterItsMinimumAndStopsAtOnce() {
        RNDialogModule dialogs = Host.module(RNDialogModule.class);
        dialogs.showLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        dialogs.dismiss();
        // The dialog is still showing right after dismiss, because the 500 ms minimum has not
        // passed on the paused looper clock.
        assertTrue(loading.isShowing());
        // Advancing the clock by exactly 500 ms runs the delayed dismiss that was posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(loading.isShowing());

        dialogs.showLoading();
        // The same Dialog object shows again, so showLoading reuses its instance.
        assertTrue(loading.isShowing());
        dialogs.stopLoadingImmediately();
        assertFalse(loading.isShowing());
    }

    @Test
    public void toastsTakeTheGivenPlace() {
        int[][] cases = {{-1, Gravity.TOP}, {0, Gravity.CENTER}, {1, Gravity.BOTTOM}};
        for (int[] c : cases) {
            Host.module(RNDialogModule.class).showToast(c[0], "msg" + c[0], 1f);
            // Idling runs posted work before the latest toast is read.
            Host.idle();
            Toast toast = ShadowToast.getLatestToast();
            assertEquals(c[1], toast.getGravity());
            assertEquals("msg" + c[0], Host.toast());
        }
    }
}
