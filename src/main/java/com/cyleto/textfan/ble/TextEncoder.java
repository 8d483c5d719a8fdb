/*
 * Renders a string into an 11-pixel-high bitmap with the given Typeface and turns it into a
 * column-by-column dot matrix, two bytes per pixel column. Text is drawn blue on red, and a pixel
 * counts as lit only when its blue channel is exactly 255, so blended edge pixels stay off.
 * packColumn packs each column's 16 row flags, top row in the high bit.
 */
package com.cyleto.textfan.ble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

public class TextEncoder {
    public static byte[] toDotMatrixBytes(String str, Typeface typeface) {
        Paint paint = new Paint();

        paint.setColor(Color.RED);
        paint.setTypeface(typeface);
        paint.setTextSize(12);

        // Width is the measured text width cut to an int; an empty string gives width 0, which
        // createBitmap rejects with an exception.
        Bitmap img = Bitmap.createBitmap((int) paint.measureText(str), 11, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(img);

        canvas.drawColor(Color.RED);
        paint.setColor(Color.BLUE);
        int x = 0;
        for (int i = 0; i < str.length(); i++) {
            float sz = paint.measureText(Character.toString(str.charAt(i)));
            if (str.charAt(i) >= 0x20 && str.charAt(i)<= 0x7F) {
                canvas.drawText(Character.toString(str.charAt(i)), x, 9, paint);
            } else {
                canvas.drawText(Character.toString(str.charAt(i)), x, 10, paint);
            }
            // The compound assignment casts each sum back to int, so the fractional part of every
            // advance is dropped as x moves along.
            x += sz;
        }

        ArrayList<Byte> colorBytesList = new ArrayList<>();

        int w = img.getWidth();
        int h = img.getHeight();
        for (int i = 0; i < w; i++) {
            boolean[] data = new boolean[16];
            for (int j = 0; j < h; j++) {
                int color = img.getPixel(i, j);
                if (Color.blue(color) == 255) {
                    data[j] = true;
                } else {
                    data[j] = false;
                }

                // Only the last row, j 10, triggers this, clearing flags 11 to 15 so the rows
                // below the bitmap stay off.
                if (j / 10 == 1) {
                    for (int k = 1; k < 6; k++) {
                        data[j + k] = false;
                    }
                }
            }

            byte[] colorBytes = packColumn(data);
            colorBytesList.add(colorBytes[0]);
            colorBytesList.add(colorBytes[1]);
        }

        byte dotArray[] = new byte[colorBytesList.size()];
        for (int i = 0; i < colorBytesList.size(); i++) {
            dotArray[i] = colorBytesList.get(i).byteValue();
        }

        return dotArray;
    }

    /**
     * Returns null for null or empty input, and a non-empty array needs at least 16 entries; e.g.
     * with rows 0 and 9 lit the bytes are 0x80 and 0x40.
     */
    public static byte[] packColumn(boolean[] data) {
        byte[] colorBytes = null;
        if (data != null && data.length > 0) {
            colorBytes = new byte[2];
            colorBytes[0] = 0;
            colorBytes[1] = 0;
            for (int i = 0; i <= 7; i++) {
                if (data[i]) {
                    colorBytes[0] += (1<<(7-i));
                }
            }

            for (int i = 0; i <= 7; i++) {
                if (data[i + 8]) {
                    colorBytes[1] += (1<<(7-i));
                }
            }
        }

        return colorBytes;
    }
}
