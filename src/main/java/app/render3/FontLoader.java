/*
 * Maps font names to TTF files under the assets "fonts/" folder and hands out Typefaces. Each
 * Typeface is created from the asset on first request and kept in a static cache. A requested name
 * is lowercased and stripped of spaces, so "Rockwell Bold" resolves to the "rockwellbold" entry.
 * Unknown names fall back to Typeface.DEFAULT without touching the cache.
 */
package app.render3;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Locale;

public class FontLoader {
	/**
	 * Created lazily on the first request for a known font, and keyed by the normalized name.
	 */
	public static HashMap<String, Typeface> fontCache;
	public static HashMap<String, String> fontFileNames;

	static {
		fontFileNames = new HashMap<String, String>();
		fontFileNames.put("rockwellbold", "rocb.ttf");
		fontFileNames.put("rockwell", "roc.ttf");
		fontFileNames.put("pigpentwo", "pigptp.ttf");
		fontFileNames.put("erinb", "erinb.ttf");
		fontFileNames.put("handwriting", "handwriting.ttf");
		fontFileNames.put("hucklebuck", "hucklebuck.ttf");
		fontFileNames.put("ladyscript", "ladyscript.ttf");
		fontFileNames.put("lasko", "lasko.ttf");
		fontFileNames.put("lovebirds", "lovebirds.ttf");
		fontFileNames.put("milli", "milli.ttf");
		fontFileNames.put("moonstruck", "moonstruck.ttf");
		fontFileNames.put("ottomaticsans", "ottomatsan.ttf");
		fontFileNames.put("sagescript", "sagescript.ttf");
		fontFileNames.put("sagescript1", "sagescript1.ttf");
		fontFileNames.put("wildbill", "wildbill.ttf");
	}


	public static Typeface loadTypeface(AssetManager am, String font) {
		// A null name throws NullPointerException here, before any lookup happens.
		String fontName = font.toLowerCase(Locale.ROOT).replace(" ", "");
		if (fontFileNames.containsKey(fontName)) {
			if (fontCache == null) {
				fontCache = new HashMap<String, Typeface>();
			}
			if (fontCache.containsKey(fontName)) {
				return fontCache.get(fontName);
			} else {
				Typeface typeface = Typeface.createFromAsset(am, "fonts/" + fontFileNames.get(fontName));
				fontCache.put(fontName, typeface);
				return typeface;
			}
		} else {
			return Typeface.DEFAULT;
		}
	}

}
