/*
 * Title bar widget that reads its title, back-button visibility, back label and back icon from the
 * MCTitleActionBar attributes in the constructor. It builds its children later, in
 * onFinishInflate, by inflating mc_widget_action_bar into itself and applying those values. Clicks
 * on the back view go to one BackClickListener set by the caller. The child view fields stay null
 * until onFinishInflate runs, so setBackgroundColor, setLineVisible, setTitle and
 * setTitleTextColor need inflation to have finished.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevik.meijia.partner.R;
import com.telbevik.meijia.partner.logging.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TitleActionBar extends FrameLayout implements View.OnClickListener {

    private LinearLayout     contentView;
    public LinearLayout      rightView;
    public TextView          backView;
    public TextView          titleView;
    private String           title;
    private boolean          showBackButton;
    private BackClickListener backClickListener;
    private boolean          inflated;
    private Drawable         backIcon;
    private String           backName;
    private View             lineView;

    public TitleActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The back button is shown by default; a missing title, back name or back icon stays null.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MCTitleActionBar);
        title = a.getString(R.styleable.MCTitleActionBar_title_of_action_bar);
        showBackButton = a.getBoolean(R.styleable.MCTitleActionBar_show_back_button, true);
        backName = a.getString(R.styleable.MCTitleActionBar_back_name);
        backIcon = a.getDrawable(R.styleable.MCTitleActionBar_back_icon);
        a.recycle();
    }

    /**
     * Pushes the stored attribute values into the inflated children; a null backName or backIcon
     * leaves the layout's own label or drawable in place.
     */
    void refreshViews() {
        titleView.setText(title);
        backView.setVisibility(showBackButton ? VISIBLE : GONE);
        if (backName != null) {
            backView.setText(backName);
        }
        if (backIcon != null) {
            backView.setCompoundDrawablesWithIntrinsicBounds(backIcon, null, null, null);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the back view registers this listener, so every click here is a back click; with no
        // listener set, the click is only tracked.
        if (backClickListener != null) {
            backClickListener.onBackClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        // The flag stops the layout from being inflated into this frame a second time if
        // onFinishInflate runs again.
        if (!inflated) {
            inflated = true;
            FrameLayout.inflate(getContext(), R.layout.mc_widget_action_bar, this);
            contentView = findViewById(R.id.content_view);
            rightView = findViewById(R.id.right_view);
            backView = findViewById(R.id.back);
            titleView = findViewById(R.id.action_bar_title);
            lineView = findViewById(R.id.title_action_bar_line);
            backView.setOnClickListener(this);
            refreshViews();
        }
        super.onFinishInflate();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // The inner content view gets the same color, so it matches the frame behind it.
        contentView.setBackgroundColor(color);
        Logger.log("======setBackgroundColor=======");
    }

    public void setLineVisible(boolean visible) {
        lineView.setVisibility(visible? VISIBLE : GONE);
    }

    public void setOnBackClickListener(BackClickListener listener) {
        backClickListener = listener;
    }

    public void setTitle(String title) {
        // Changes only the displayed text; the title field that refreshViews reads keeps the
        // attribute value.
        titleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public interface BackClickListener {
        void onBackClick();
    }
}
