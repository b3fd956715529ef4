/*
 * Maps the first character of a string to an avatar background colour, with the "#" entry used for
 * anything that is not a letter from A to Z.
 */
package com.gardera.daxin.utils;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AvatarColorHelper {

    /**
     * Holds 26 letters plus "#"; P to Z reuse the colours of A to K in order, and M and N share
     * one colour, so different letters can get the same colour.
     */
    private static final Map<String, Integer> COLOR_MAP = new HashMap<>();

    static {
        COLOR_MAP.put("A", Color.parseColor("#3399DB"));
        COLOR_MAP.put("B", Color.parseColor("#26AD61"));
        COLOR_MAP.put("C", Color.parseColor("#F29B12"));
        COLOR_MAP.put("D", Color.parseColor("#E84C3D"));
        COLOR_MAP.put("E", Color.parseColor("#9B59B6"));
        COLOR_MAP.put("F", Color.parseColor("#2ECC70"));
        COLOR_MAP.put("G", Color.parseColor("#334A5E"));
        COLOR_MAP.put("H", Color.parseColor("#F2C40F"));
        COLOR_MAP.put("I", Color.parseColor("#19BC9B"));
        COLOR_MAP.put("J", Color.parseColor("#037052"));
        COLOR_MAP.put("K", Color.parseColor("#8E44A0"));
        COLOR_MAP.put("L", Color.parseColor("#4CA0B0"));
        COLOR_MAP.put("M", Color.parseColor("#BF382B"));
        COLOR_MAP.put("N", Color.parseColor("#BF382B"));
        COLOR_MAP.put("O", Color.parseColor("#775447"));
        COLOR_MAP.put("P", Color.parseColor("#3399DB"));
        COLOR_MAP.put("Q", Color.parseColor("#26AD61"));
        COLOR_MAP.put("R", Color.parseColor("#F29B12"));
        COLOR_MAP.put("S", Color.parseColor("#E84C3D"));
        COLOR_MAP.put("T", Color.parseColor("#9B59B6"));
        COLOR_MAP.put("U", Color.parseColor("#2ECC70"));
        COLOR_MAP.put("V", Color.parseColor("#334A5E"));
        COLOR_MAP.put("W", Color.parseColor("#F2C40F"));
        COLOR_MAP.put("X", Color.parseColor("#19BC9B"));
        COLOR_MAP.put("Y", Color.parseColor("#037052"));
        COLOR_MAP.put("Z", Color.parseColor("#8E44A0"));
        COLOR_MAP.put("#", Color.parseColor("#95A5A6"));
    }

    /**
     * Only the first character is upper-cased, using the default locale; e.g. "bob" looks up "B",
     * while "3", "张" or a null or empty string return the "#" colour.
     */
    public static int getColorForLetter(String letter) {
        if (letter == null || letter.isEmpty()) {
            return COLOR_MAP.get("#");
        }
        String key = letter.substring(0, 1).toUpperCase(Locale.getDefault());
        Integer color = COLOR_MAP.get(key);
        return color != null ? color : COLOR_MAP.get("#");
    }
}
