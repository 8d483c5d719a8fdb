/*
 * Boots the app through Robolectric the way a launcher tap would, then checks the first screen's
 * state. FanSimulator.app() resets AppContext's static instance before anything reads it. The
 * launch intent then drives MainActivity through its full lifecycle, and the main looper is
 * drained so posted work has run before any assertion. The checks read private TextFanView fields
 * by reflection and count coloured pixels, and the decor view is then rendered into a bitmap.
 */
package com.cyleto.textfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyleto.textfan.activity.MainActivity;
import com.cyleto.textfan.base.AppContext;
import com.cyleto.textfan.view.TextFanView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the manifest's AppContext, BluetoothService bound for real and
 * MainActivity from the launcher intent; saves the main screen to target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsOnTheMainScreen() throws Exception {
        AppContext app = FanSimulator.app();
        // Resolving the intent from the package manager makes the test depend on the manifest's
        // launcher entry rather than on a class chosen here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(app.bluetoothService);
        assertEquals("Static", ((TextView) activity.findViewById(R.id.title_center)).getText().toString());
        assertEquals(7, ((RadioGroup) activity.findViewById(R.id.colorbtn_group)).getChildCount());
        assertEquals(9, ((ViewPager) activity.findViewById(R.id.text_viewpager)).getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.input_content));
        TextFanView preview = activity.findViewById(R.id.text_fan);
        assertEquals("Hello Fan!", FanSimulator.field(preview, "text"));
        // pixels counts opaque blue pixels in the bitmap the view rendered, so this proves the
        // default text was actually drawn in blue and not only stored.
        assertTrue(FanSimulator.pixels((Bitmap) FanSimulator.field(preview, "textBitmap"), Color.BLUE) > 0);

        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on setup() having laid the
        // window out.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, so target/ must already exist or the
        // stream cannot open; try-with-resources closes it even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
