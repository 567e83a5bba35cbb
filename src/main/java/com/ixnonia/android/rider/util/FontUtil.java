/*
 * Loads Typeface objects from font files in the app's assets and caches them by asset path. Each
 * public getter passes one fixed path to getFont. getFont returns the cached Typeface, or creates
 * it through the injected context's AssetManager and stores it. The cache is static, so every
 * instance shares it, and later requests for the same path reuse the stored Typeface.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;
import android.graphics.Typeface;

import com.ixnonia.android.rider.modules.ForApplication;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FontUtil {
    private static final String REGULAR_FONT_FACE_KEY = "fonts/Roboto-Regular.ttf";
    private static final String IXNONIA_FONT_FACE_KEY = "fonts/opensans_bold.ttf";
    private static final String REGULAR_BOLD_FONT_FACE_PATH = "fonts/Roboto-Bold.ttf";
    private static final String CONDENSED_BOLD_FONT_FACE_PATH = "fonts/RobotoCondensed-Bold.ttf";
    private static final String LIGHT_FONT_FACE_PATH = "fonts/Roboto-Light.ttf";
    private static final String CONDENSED_FONT_FACE_PATH = "fonts/RobotoCondensed-Regular.ttf";
    private static final String MEDIUM_FONT_FACE_KEY = "fonts/Roboto-Medium.ttf";
    private static final String MULI_FONT_FACE_PATH = "fonts/Muli-Regular.ttf";
    private static final String NUNITO_LIGHT = "fonts/Nunito-Light.ttf";

    /**
     * Keyed by the asset path string. Entries are never removed, so loaded fonts stay for as long
     * as the class is loaded.
     */
    private static Map<String, Typeface> mTypefaceCache = new HashMap<>();

    /**
     * Application-qualified context, used only for its AssetManager.
     */
    private Context context;

    @Inject
    public FontUtil(@ForApplication Context context) {
        this.context = context;
    }

    public Typeface getNunitoLightFontFace() {
        return getFont(NUNITO_LIGHT);
    }

    public Typeface getIxnoNiaFontFace() {
        return getFont(IXNONIA_FONT_FACE_KEY);
    }

    public Typeface getRegularFontFace() {
        return getFont(REGULAR_FONT_FACE_KEY);
    }

    public Typeface getRegularBoldFontFace() {
        return getFont(REGULAR_BOLD_FONT_FACE_PATH);
    }

    public Typeface getCondensedBoldFontFace() {
        return getFont(CONDENSED_BOLD_FONT_FACE_PATH);
    }

    public Typeface getLightFontFace() {
        return getFont(LIGHT_FONT_FACE_PATH);
    }

    public Typeface getCondensedFontFace() {
        return getFont(CONDENSED_FONT_FACE_PATH);
    }

    public Typeface getMuliFontFace() {
        return getFont(MULI_FONT_FACE_PATH);
    }

    public Typeface getMediumFontFace() {
        return getFont(MEDIUM_FONT_FACE_KEY);
    }

    // convenience method to create or return cached font face Typeface
    private Typeface getFont(String path) {
        // Example: the first getMediumFontFace call misses here and loads fonts/Roboto-Medium.ttf
        // from assets. The second call finds that entry and skips the asset read.
        Typeface typeface = mTypefaceCache.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            mTypefaceCache.put(path, typeface);
        }
        return typeface;
    }
}
