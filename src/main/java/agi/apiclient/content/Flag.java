/*
 * Holds feature flags and string settings delivered by the API in two static maps shared by the
 * whole process, filled through setFlag and setStringFlag. Boolean lookups use the ECard enum
 * keys. Until the first setFlag call creates the map, isLoaded is false and isEnabledFor treats
 * every feature as on. String settings supply the minimum client version, which VersionNumber
 * parses and compares, and a UTC timestamp that is turned into epoch milliseconds.
 */
package agi.apiclient.content;

import app.util2.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

public class Flag {
	
	/**
	 * Each constant carries the key string used in the flags map.
	 */
	public static enum ECard {
		// feature flag keys
		PRINT("ecards.print")
		, TWITTER( "ecards.twitter")
		, FACEBOOK( "ecards.facebook")
		, EMAIL( "ecards.email")
		, GIFTCARDS( "ecards.giftcards")
		, SMS("ecards.sms")
		, SWEEPSTAKES("sweepstakes")
		, TRANSCODING("ecards.transcoding")
		;
		
		public String mKey = null;
		ECard( String s) {
			mKey = s;
		}
		public String getKey() {
			return mKey;
		}
	}

	/**
	 * Null until the first setFlag call; isLoaded uses that null state to mean the flags are not
	 * yet loaded.
	 */
	public static HashMap<String,Boolean> flags;
	
	/**
	 * Created lazily by setStringFlag; readers treat a null map the same as a missing key.
	 */
	public static HashMap<String,String> stringFlags;
	
	public static void setFlag(String key, Boolean value ) {
		if (flags==null) {
			flags = new HashMap<String, Boolean>();
		}
		flags.put( key, value);
	}
	public static void setStringFlag( String key, String value) {
		if (stringFlags==null) {
			stringFlags = new HashMap<String, String>();
		}
		stringFlags.put( key, value);
	}

	/**
	 * Falls back to "0", which parses to 0.0.0, so with no setting no numeric version counts as
	 * below the minimum.
	 */
	public static String getMinimumClientVersion() {
		if (stringFlags != null && stringFlags.containsKey( "minimum_client_version")) {
			return stringFlags.get( "minimum_client_version");
		} else {
			return "0";
		}
	}
	
	/**
	 * Parses the setting with the fixed UTC pattern into epoch milliseconds. Returns 0 when the
	 * key is absent or the text does not match the pattern.
	 */
	public static long getOauthValidAfter() {
		if (stringFlags != null && stringFlags.containsKey( "oauth_valid_after")) {
			try {
				SimpleDateFormat parser = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'");
				parser.setTimeZone( TimeZone.getTimeZone( "UTC"));
				return parser.parse( stringFlags.get( "oauth_valid_after")).getTime();
			} catch (ParseException e) {
				Logger.error( String.format( "Could not parse %s: %s", "oauth_valid_after", e.getMessage()));
			}
		}
		return 0;
	}
	/**
	 * A version held as three numeric strings, each set to "0" by the instance initializer before
	 * any parsing.
	 */
	public static class VersionNumber {
		public String major;
		public String minor;
		public String patch;
		{
			major = minor = patch = "0";
		}
		/**
		 * A null input gives 0.0.0. An input without a dot becomes the major part alone, so "7"
		 * parses as 7.0.0.
		 */
		public static VersionNumber parse(String version) {
			VersionNumber vn = new VersionNumber();
			if (version != null) {
				if (!version.contains(".")) {
					vn.major = version;
				} else {
					vn = splitVersion(version);
				}
			}
			return vn;
		} 
		public VersionNumber() {
		}
		/**
		 * true if version v is older than the minimum client version set by the API.
		 */
		public static Boolean isBelowMinimumVersion( String v) {
			// v is parsed first and compared against the parsed minimum; with no minimum set, that
			// minimum is 0.0.0 and the result is false.
			VersionNumber allowed = parse( v);
			VersionNumber actual = parse( getMinimumClientVersion());
			return allowed.isOlderThan( actual);
		}
		
		
		/**
		 * Splits on dots and dashes. Two parts set major and minor. With three parts, the third
		 * becomes the patch unless it is SNAPSHOT or starts with r, so "3.1-SNAPSHOT" and "3.1-r7"
		 * keep patch 0 while "3.1.4" gets 4. With four or more parts, the third is the patch and
		 * the rest change no field, so "2.5.1-r42" gives 2.5.1. A string that splits into a single
		 * part returns 0.0.0.
		 */
		public static VersionNumber splitVersion(String version) {
			VersionNumber version2 = new VersionNumber();
			String[] split = version.split("\\.|\\-");
			if (split.length != 1) {
				version2.major = split[0];
				version2.minor = split[1];
				if (split.length > 2) {
					String snapVer = "";
					String buildCode = "";
					if (split.length == 3) {
						// is a snapshot version doesn't contain a patch version;
						if (split[2].equalsIgnoreCase("SNAPSHOT")) {
							// handle -SNAPSHOT versions.
							snapVer = split[2];
						} else if (split[2].startsWith("r")) {
							// handle -r# versions.
							buildCode = split[2].substring(1);
						} else {
							version2.patch = split[2];
						}
					} else {
						version2.patch = split[2];
						if (split[3].startsWith("r")) {
							// handle -r# versions.
							buildCode = split[3].substring(1);
						} else {
							snapVer = split[3];
						}
					}
				}
			}
			return version2;
		}
		
		/**
		 * true if version represented by invoking object is older than version 
		 * represented by rhs argument.
		 */
		public Boolean isOlderThan(VersionNumber rhs) {
			// Compares major, then minor, then patch as integers, so 2.5 is older than 2.10. Equal
			// versions return false, and any part that is not an integer is logged and also gives
			// false.
			try {
				if (Integer.parseInt(major) < Integer.parseInt(rhs.major)) {
					return true;
				} else if (Integer.parseInt(major) > Integer.parseInt(rhs.major)) {
					return false;
				}
				if (Integer.parseInt(minor) < Integer.parseInt(rhs.minor)) {
					return true;
				} else if (Integer.parseInt(minor) > Integer.parseInt(rhs.minor)) {
					return false;
				}
				if (Integer.parseInt(patch) < Integer.parseInt(rhs.patch)) {
					return true;
				}
			} catch(NumberFormatException e) {
				Logger.error(String.format("Not a valid version %s", e.getMessage()));
			}
			return false;
		}
	} 
	/**
	 * Unlike isEnabledFor, this reports false when nothing is loaded, which lets callers tell a
	 * missing flag from a default-on one.
	 */
	public static boolean isDefinedFor(ECard eCard) {
		return isFlagDefined( eCard.getKey());
	}

	public static boolean isFlagDefined(String key) {
		return isLoaded() && flags.containsKey( key);
	}

	public static boolean isLoaded() {
		return flags != null;
	}
	
	/*
	 * If no flags are loaded, return true. Otherwise, return the set value,
	 * or false if the flag is not set.
	 */
	public static boolean isEnabledFor( ECard card) {
		if (isLoaded()) {
			String key = card.getKey();
			if (flags.containsKey( key)) {
				return flags.get( key);
			} else {
				return false;
			}
		} else {
			return true;
		}
	}


	
}
