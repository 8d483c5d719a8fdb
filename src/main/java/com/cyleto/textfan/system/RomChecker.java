/*
 * Detects two vendor ROMs by markers: isMiui by any of three ro.miui properties in build.prop, and
 * isFlyme by a hasSmartBar method on Build. Any failure, such as an unreadable file or a missing
 * method, yields false.
 */
package com.cyleto.textfan.system;

import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Method;

public class RomChecker {
    public static boolean isMiui(){
        boolean result=false;
        try{
            final BuildProp instance=BuildProp.getInstance();
            if (instance.getProperty("ro.miui.ui.version.code", null) != null || instance.getProperty("ro.miui.ui.version.name", null) != null || instance.getProperty("ro.miui.internal.storage", null) != null){
                result=true;
            }
        } catch (IOException ex){
        }
        return result;
    }

    public static boolean isFlyme(){
        boolean result=false;
        try{
            // getMethod throws rather than returning null, so finding the method is what yields
            // true.
            final Method method = Build.class.getMethod("hasSmartBar");
            if (method != null) {
                result=true;
            }
        } catch (Exception e) {

        }
        return result;
    }
}
