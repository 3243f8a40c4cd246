/*
 * Stand-in for the MaterialShowcaseView library's MaterialShowcaseSequence
 * (uk.co.deanwild.materialshowcaseview), written from its caller in HomeFragment. After the
 * config's delay it shows each item over the activity in turn: an overlay on the decor view with
 * the item's text by its target and a button with the dismiss text that moves to the next item.
 * A sequence id that has been shown once is remembered in SharedPreferences and not shown again.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String PREFS_KEY_PREFIX = "shown_";

    private final Activity activity;
    private final String sequenceId;
    private final List<Item> items = new ArrayList<>();
    private ShowcaseConfig config;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        items.add(new Item(target, content, dismissText));
        return this;
    }

    public void start() {
        if (items.isEmpty() || getPrefs().getBoolean(PREFS_KEY_PREFIX + sequenceId, false)) {
            return;
        }
        long delay = config != null ? config.getDelay() : 0;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                // The stub marks the whole sequence as shown before its first item appears, so
                // leaving partway never resumes it; the library saves the position after each
                // dismissed item and resumes from there.
                getPrefs().edit().putBoolean(PREFS_KEY_PREFIX + sequenceId, true).apply();
                showItem(0);
            }
        }, delay);
    }

    private SharedPreferences getPrefs() {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void showItem(final int index) {
        if (index >= items.size() || activity.isFinishing()) {
            return;
        }
        Item item = items.get(index);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.parseColor("#CC000000"));
        overlay.setClickable(true);

        LinearLayout contentBox = new LinearLayout(activity);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setPadding(padding, padding, padding, padding);

        TextView contentText = new TextView(activity);
        contentText.setText(item.content);
        contentText.setTextColor(Color.WHITE);
        contentText.setTextSize(16);
        contentBox.addView(contentText);

        Button dismissButton = new Button(activity);
        dismissButton.setText(item.dismissText);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decorView.removeView(overlay);
                showItem(index + 1);
            }
        });
        contentBox.addView(dismissButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER_VERTICAL;

        if (item.target != null && item.target.isShown()) {
            int[] decorLocation = new int[2];
            int[] targetLocation = new int[2];
            decorView.getLocationInWindow(decorLocation);
            item.target.getLocationInWindow(targetLocation);
            int left = targetLocation[0] - decorLocation[0];
            int top = targetLocation[1] - decorLocation[1];
            int width = item.target.getWidth();
            int height = item.target.getHeight();

            // The highlight here is only a white rectangular outline, and the target under it
            // stays dimmed by the overlay; the library instead cuts a clear hole around the
            // target, a circle by default.
            View highlight = new View(activity);
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(Color.TRANSPARENT);
            frame.setStroke((int) (2 * density), Color.WHITE);
            highlight.setBackground(frame);
            FrameLayout.LayoutParams highlightParams = new FrameLayout.LayoutParams(width, height);
            highlightParams.gravity = Gravity.TOP | Gravity.START;
            highlightParams.leftMargin = left;
            highlightParams.topMargin = top;
            overlay.addView(highlight, highlightParams);

            // The text goes below a target in the upper half and above one in the lower half.
            if (top + height / 2 < decorView.getHeight() / 2) {
                contentParams.gravity = Gravity.TOP;
                contentParams.topMargin = top + height;
            } else {
                contentParams.gravity = Gravity.BOTTOM;
                contentParams.bottomMargin = decorView.getHeight() - top;
            }
        }
        overlay.addView(contentBox, contentParams);

        decorView.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class Item {
        final View target;
        final String content;
        final String dismissText;

        Item(View target, String content, String dismissText) {
            this.target = target;
            this.content = content;
            this.dismissText = dismissText;
        }
    }
}
