/*
 * Builds and shows a popup pinned to the bottom of the screen that holds a given view, sized to
 * the full screen width and a quarter of the screen height.
 */
package com.cyleto.textfan.ble;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cyleto.textfan.R;

public class PopupHelper {
    /**
     * Shows menuView as a full-width popup at the bottom of the screen and returns it so
     * the caller can dismiss it.
     */
    public static PopupWindow showBottomPopup(Activity curActivity, ViewGroup menuView, ImageView anchor) {

        Display display = curActivity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // E.g. a 1920-pixel-tall display gives a 480-pixel popup; the cast drops any fraction.
        int screenHeight = (int)(display.getHeight() * 0.25f);

        menuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        PopupWindow popup = new PopupWindow(curActivity);

        popup.setWidth(screenWidth);
        popup.setHeight(screenHeight);
        popup.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));

        popup.setContentView(menuView);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        // Replaces the transparent background set above, so text_color shows behind the menu; a
        // non-null background with outside-touchable and focusable lets a tap outside or Back
        // dismiss the popup.
        popup.setBackgroundDrawable(curActivity.getResources().getDrawable(R.color.text_color));
        popup.setAnimationStyle(R.style.AnimBottom);
        popup.setFocusable(true);
        popup.showAtLocation(menuView, Gravity.BOTTOM, 0, 0);

        return popup;
    }
}
