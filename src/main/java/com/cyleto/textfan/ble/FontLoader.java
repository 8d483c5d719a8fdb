/*
 * Holds one Typeface built from the bundled font asset in the given AssetManager; getTypeface
 * returns null until loadFont has run.
 */
package com.cyleto.textfan.ble;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontLoader {
    private Typeface typeface;

    private AssetManager assets;

    public Typeface getTypeface() {
        return typeface;
    }

    public void loadFont(AssetManager asset) {
        assets = asset;
        typeface = Typeface.createFromAsset(assets, "simsun.ttf");
    }
}
