package com.cyleto.textfan.ble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * Reuses one Toast, so each new text replaces the one on screen instead of queueing behind it.
 */
public class ToastHelper {
    private Context context;

    private Toast toast;

    /**
     * The Toast is created here but only shown later, which would otherwise raise the lint
     * warning.
     */
    @SuppressLint("ShowToast")
    public ToastHelper(Context cxt){
        context=cxt;
        toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
    }

    /**
     * 显示Toast文本
     * @param resId  文本资源Id
     * @param duration 文本显示时长
     * @param gravity 文本位置：Gravity.CENTER Gravity.TOP Gravity.BOTTOM
     */
    public void showResourceText(int resId, int duration, int gravity){
        showText(context.getText(resId), duration, gravity);
    }

    /**
     * 显示Toast文本
     * @param text 文本
     * @param duration 文本显示时长
     * @param gravity 文本位置：Gravity.CENTER Gravity.TOP Gravity.BOTTOM
     */
    public void showText(CharSequence text, int duration, int gravity){
        toast.setDuration(duration);
        toast.setText(text);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * x and y are pixel offsets from the position given by gravity.
     */
    public void showTextAt(CharSequence text, int duration, int gravity, int x, int y){
        toast.setDuration(duration);
        toast.setText(text);
        toast.setGravity(gravity, x, y);
        toast.show();
    }
}
