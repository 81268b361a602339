/*
 * Robolectric tests that build the app's widgets from code with attribute sets, then check their
 * views, drawn pixels, toasts, dialogs and WebView client callbacks. They drive the widgets with
 * direct calls and clicks. Every test uses the activity field, and JUnit makes a new test instance
 * for each method, so each test gets a freshly set-up activity.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telbevik.meijia.partner.Host;
import com.telbevik.meijia.partner.R;
import com.telbevik.meijia.partner.lib.ui.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

    @Test
    public void titleActionBarShowsItsTitleHidesBackAndCallsTheListener() {
        TitleActionBar bar = new TitleActionBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title_of_action_bar, "订单").addAttribute(R.attr.show_back_button, "false").build());
        // The bar is constructed rather than inflated, so nothing else calls onFinishInflate. The
        // asserts on titleView and backView come after this call.
        bar.onFinishInflate();
        assertEquals("订单", bar.titleView.getText().toString());
        assertEquals(View.GONE, bar.backView.getVisibility());
        // A one-element array lets the lambda count clicks, since a captured local must be
        // effectively final.
        int[] clicks = {0};
        bar.setOnBackClickListener(() -> clicks[0]++);
        // performClick does not check visibility, so the back view fires its listener even though
        // it is GONE.
        bar.backView.performClick();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void specializedBackgroundDrawsItsText() {
        SpecializedBackgroundView view = new SpecializedBackgroundView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "WATERMARK").addAttribute(R.attr.textColor, "#FF000000").build());
        view.layout(0, 0, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        boolean textDrawn = false;
        // Both loops also stop once textDrawn is true, so the scan ends at the first pixel that
        // passes.
        for (int x = 0; x < 300 && !textDrawn; x++) {
            for (int y = 0; y < 300 && !textDrawn; y++) {
                // Alpha is masked off and the RGB value is compared as one number; the black text
                // colour 0xFF000000 gives 0, which is below 0x808080.
                textDrawn = (bitmap.getPixel(x, y) & 0xFFFFFF) < 0x808080;
            }
        }
        assertTrue(textDrawn);
    }

    @Test
    public void baseActivityToastsFromWorkersOnTheMainThreadAndConfirmRunsTheCallback() throws Exception {
        Thread worker = new Thread(() -> activity.showToastSafe("from worker"));
        worker.start();
        // join ensures the worker's call has returned before Host.idle() runs and the latest toast
        // is read.
        worker.join();
        Host.idle();
        assertEquals("from worker", ShadowToast.getTextOfLatestToast());

        int[] confirmed = {0};
        activity.showConfirmDialog("删除？", () -> confirmed[0]++);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除？", shadowOf(dialog).getMessage().toString());
        // The positive button is clicked on the shown dialog, and the count is read only after
        // Host.idle().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(1, confirmed[0]);
    }

    @Test
    public void webWidgetShowsItsHeaderAndTheErrorViewOfTheLoadedUrlUntilDestroyed() {
        View header = new View(activity);
        View error = new View(activity);
        // Overriding both factories lets the test hold the exact header and error views the widget
        // uses.
        WebViewWidget widget = new WebViewWidget(activity) {
            @Override
            protected View createHeaderView() {
                return header;
            }

            @Override
            protected View createErrorView() {
                return error;
            }
        };
        // This is checked straight after construction, so the constructor itself must attach the
        // header.
        assertEquals(widget, header.getParent());
        widget.setUrl("https://a.example/p#/x");
        widget.setParams(Collections.singletonMap("a", "1"));
        widget.load();
        WebView page = (WebView) widget.webView.getView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        // An error for another resource, here an image, leaves the error view hidden; only an
        // error for the page URL shows it.
        client.onReceivedError(page, -2, "x", "https://a.example/img.png");
        assertEquals(View.GONE, error.getVisibility());
        client.onReceivedError(page, -2, "x", "https://a.example/p?a=1#/x");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(widget, error.getParent());
        // A new page start hides the error view again.
        client.onPageStarted(page, "https://a.example/p?a=1#/x", null);
        assertEquals(View.GONE, error.getVisibility());

        widget.destroy();
        assertNull(widget.webView.getParent());
    }
}
