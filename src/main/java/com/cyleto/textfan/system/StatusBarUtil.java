/*
 * Styles the status bar of an activity's window. setStatusBarMode first applies the vendor
 * dark-icon flag when isFlyme or isMiui reports true, checking isFlyme first. It then applies the
 * platform step for the running API level: the light-status-bar flag from API 23, a transparent
 * bar on API 21 and 22, or a translucent bar on API 19. Vendor hooks go through reflection and
 * swallow their errors, so on other builds they do nothing.
 */
package com.cyleto.textfan.system;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {
    public static void setStatusBarMode(Activity activity, boolean dark){
        if (RomChecker.isFlyme()){
            setMeizuDarkIcons(activity.getWindow(), dark);
        } else if (RomChecker.isMiui()){
            setMiuiDarkIcons(activity.getWindow(), dark);
        }

        // With dark false, as BaseActivity passes, API 23 and above gets only LAYOUT_FULLSCREEN:
        // content draws under the bar and the icons stay light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            setLightStatusBar(activity.getWindow(), dark);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTransparentStatusBar(activity.getWindow());
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
            setTranslucentStatusBar(activity.getWindow());
        }
    }

    public static void setTranslucentStatusBar(Window window){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            WindowManager.LayoutParams attrs= window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attrs);
        }
    }

    public static void setLightStatusBar(Window window, boolean dark){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (dark){
                // setSystemUiVisibility replaces the whole flag set, so any flags set earlier on
                // the decor view are cleared.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    public static void setTransparentStatusBar(Window window){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Translucent status would draw its own scrim over the transparent colour, so it is
            // cleared first; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets setStatusBarColor take
            // effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void setMeizuDarkIcons(Window window, final boolean dark){
        if (RomChecker.isFlyme()){
            try {
                final WindowManager.LayoutParams winParams= window.getAttributes();
                Field darkIconFlagField=WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlagsField=WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkIconFlagField.setAccessible(true);
                meizuFlagsField.setAccessible(true);
                // The flag constant is static, so getInt takes null, while the current bits come
                // from this window's own parameters.
                final int targetFlagValue=darkIconFlagField.getInt(null);
                final int flagValue=meizuFlagsField.getInt(winParams);
                // dark true ORs the flag into the current bits; false clears only that
                // bit.
                meizuFlagsField.setInt(winParams, dark?flagValue|targetFlagValue:flagValue&~targetFlagValue);
                window.setAttributes(winParams);
            } catch (final Exception e){
                e.printStackTrace();
            }
        }
    }

    public static void setMiuiDarkIcons(Window window, final boolean dark){
        if (RomChecker.isMiui()){
            final Class<? extends Window> windowClass = window.getClass();
            try {
                Class<?> lpClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkFlag = lpClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(lpClass);
                Method method = windowClass.getMethod("setExtraFlags", int.class, int.class);
                if (dark){
                    method.invoke(window, darkFlag, darkFlag);
                } else {
                    // setExtraFlags takes a value and a mask; the mask limits the change to the
                    // dark-mode bit, so value 0 clears it and darkFlag sets it.
                    method.invoke(window, 0, darkFlag);
                }
            } catch (final Exception e){
                e.printStackTrace();
            }
        }
    }
}
