/*
 * Maps a font label to one of the bundled fonts and its Typeface, and checks whether a text uses
 * only characters that font supports. Labels go through normalizeLabel (lower case, spaces
 * removed) before getFontByLabel scans the enum for an exact match. loadTypeface falls back to
 * Typeface.DEFAULT when no font matches; otherwise it gets the font's typeface, which is created
 * from the "fonts/" assets folder once and then cached on the enum constant. supportsText compares
 * the text's distinct characters with the set built from getSupportedCharacters.
 */
package com.callelin.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import app.font.FontResource;
import app.fragment.FontLoader;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class FontBuilder {
	
	/**
	 * Each constant holds the label used for lookup, the asset file name under "fonts/", and the
	 * character list returned when the registry has no text for that file.
	 */
	public enum Font {

		COLLEEN( "colleenbtwo",	"colleenbtwo.ttf", "" ),
		ERINB( "erinb", "erinb.ttf", "" ),
		HANDWRITING("handwriting", "handwriting.ttf", "" ),
		HUCKLEBUCK( "hucklebuck", "hucklebuck.ttf", "" ),
		LADYSCRIPT( "ladyscript", "ladyscript.ttf", "" ),
		LASKO( "lasko",	"lasko.ttf", "" ),
		LOVEBIRDS( "lovebirds", "lovebirds.ttf", "" ),
		PIG_PEN_TWO( "pigpentwo", "pigptp.ttf", "" ),
		MILLI( "milli",	"milli.ttf", "" ),
		MOONSTRUCK( "moonstruck", "moonstruck.ttf", "" ),
		OTTOMATICSANS("ottomaticsans", "ottomatsan.ttf", "" ),
		SAGESCRIPT( "sagescript", "sagescript.ttf", "" ),
		WILDBILL( "wildbill", "wildbill", "" );
			
		public final String mLabel;
		public final String mFileName;
		public final String mSupportedCharacters;
		/**
		 * Enum constants are singletons, so this cache is shared by every caller; it stays null
		 * until the first getTypeface call.
		 */
		public Typeface mTypeface;
		
		Font( final String label, final String fileName, final String supportedCharacters ){

			mLabel = label;
			mFileName = fileName;
			mSupportedCharacters = supportedCharacters;
		}


		public final String getLabel(){
			return mLabel;
		}


		// The characters the font file maps, as app.font reads them once the app's FontLoader has
		// loaded the file; until then the list given here.
		public final String getSupportedCharacters(){
			FontResource loaded = FontLoader.registry.getFont(mFileName);
			return loaded != null && loaded.getText() != null ? loaded.getText() : mSupportedCharacters;
		}

		
		// loaded lazily from the assets and cached afterwards
		public final Typeface getTypeface( final AssetManager assets ){
			if( mTypeface == null ){
				mTypeface =  Typeface.createFromAsset( assets, "fonts/" + mFileName );
			}
			
			return mTypeface;
		}

	}


	/**
	 * Returns true only if every distinct character of text, apart from '\n', is in the font's
	 * supported set; repeated characters count once because both sides are sets.
	 */
	public static boolean supportsText( final String text, final Font font )
	{
		final Set< Character > textSet = toCharacterSet( text );
		textSet.remove( '\n' ); // a line break is no glyph: the card starts a new line there
		final Set< Character > supportedCharSet = getSupportedCharacterSet( font );
		
		return supportedCharSet.containsAll( textSet );
	}
	
	
	public static Typeface getPigPenTypeface( final Context context ){
		// The label is already in normalized form, so loadTypeface finds PIG_PEN_TWO directly.
		return loadTypeface( context.getAssets(), Font.PIG_PEN_TWO.getLabel()  );
	}


	/**
	 * Example: "Lady Script" becomes "ladyscript" and yields LADYSCRIPT's cached typeface; an
	 * unknown label yields Typeface.DEFAULT rather than null.
	 */
	public static Typeface loadTypeface( final AssetManager assets, final String fontLabel ){
		final String normalizedFontLabel = normalizeLabel( fontLabel );
		Typeface typeface;
		final Font font = getFontByLabel( normalizedFontLabel );
		
		if( font == null ){
			typeface = Typeface.DEFAULT;
		}
		else{
			typeface = font.getTypeface( assets );
		}
		
		return typeface;
	}
	
	
	public static Font findFont( final String fontLabel )
	{
		// normalize the fontLabel
		final String normalizedFontLabel = normalizeLabel( fontLabel );
		return getFontByLabel( normalizedFontLabel );
	}


	/**
	 * Expects an already normalized label; the match is exact and case-sensitive, and null means
	 * no constant has that label.
	 */
	public static Font getFontByLabel( final String labelToFind )
	{
		for( final Font font : Font.values() ){
			if( font.getLabel().equals( labelToFind ) ){
				return font;
			}
		}
		return null;
	}

	
	public static String normalizeLabel( final String label )
	{
		// Locale.ROOT keeps the lowercasing independent of the device locale; a null label throws
		// NullPointerException here.
		String normalizedLabel = label.toLowerCase(Locale.ROOT);
		// Only plain spaces are removed; tabs and other whitespace stay in the label.
		normalizedLabel = normalizedLabel.replace( " ", "" );
		return normalizedLabel;
	}


	public static Set< Character > toCharacterSet( final String s ){
		Set< Character > set = new HashSet< Character >();
		for( int i=0; i<s.length(); ++i ){
			set.add( s.charAt(i) );
		}
		return set;
	}
	
	public static Set< Character > getSupportedCharacterSet( final Font font )
	{
		return toCharacterSet( font.getSupportedCharacters() );
	}
	
}
