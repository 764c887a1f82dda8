package app.ads;

import android.text.TextPaint;

public class TextMeasurer {

    /**
     * Width of the text in pixels when drawn with the paint, rounded up.
     */
    public static int measure(String text, TextPaint paint) {
        return (int) Math.ceil(paint.measureText(text));
    }
}
