package com.alridex.veda.helper;

import android.graphics.Color;

public class ColorGenerator {
    private final int color;

    public ColorGenerator(int color) {
        this.color = color;
    }

    /**
     * The same hue and saturation at four fifths of the brightness, as HSV for Color.HSVToColor.
     */
    public float[] generateDarkColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return hsv;
    }
}
