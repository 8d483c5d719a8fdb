/*
 * Checks how TextEncoder packs a column of dots into bytes and renders text into a dot matrix
 * using the app's font loaded from assets.
 */
package com.cyleto.textfan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyleto.textfan.ble.FontLoader;
import com.cyleto.textfan.ble.TextEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextEncoderTest {
    @Test
    public void packColumnPutsRowZeroInTheTopBitOfTheFirstByte() {
        boolean[] column = new boolean[16];
        column[0] = true;
        column[9] = true;
        // Row 0 becomes bit 7 of byte 0 (0x80) and row 9 becomes bit 6 of byte 1 (0x40): rows 0-7
        // fill the first byte top bit first, and rows 8-15 fill the second.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x40}, TextEncoder.packColumn(column));
    }

    @Test
    public void dotMatrixLightsTheTextPixelsInElevenRows() {
        FontLoader font = new FontLoader();
        font.loadFont(RuntimeEnvironment.getApplication().getAssets());
        byte[] matrix = TextEncoder.toDotMatrixBytes("I", font.getTypeface());
        assertEquals(0, matrix.length % 2);
        int lit = 0;
        for (int i = 0; i < matrix.length; i += 2) {
            lit += Integer.bitCount(matrix[i] & 0xFF) + Integer.bitCount(matrix[i + 1] & 0xFF);
            // Each column takes two bytes; the low five bits of the second byte, rows 11-15, must
            // stay dark, which leaves eleven usable rows.
            assertEquals(0, matrix[i + 1] & 0x1F);
        }
        // "I" must light at least eight dots in total.
        assertTrue(lit >= 8);
    }
}
