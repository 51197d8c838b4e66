package agi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import app.util2.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/***
 * Encapsulates information the system provides, including
 * system information and version.
 */

public class DebugInfo {

	/**
	 * Describes the information available for the application.
	 * Values can be retrieved by calling {@link DebugInfo#get(Info)}
	 */

	public enum Info {

		/**
		 * The application package name, e.g. app.mobile.
		 */

		APP_PACKAGE,

		/**
		 * The application version name, e.g. 0.0.1
		 */

		APP_VERSION_NAME,

		/**
		 * The application version code, e.g. 001
		 */

		APP_VERSION_CODE,

		/**
		 * The build codename of this device.
		 */

		BUILD_CODENAME,

		/**
		 * The build version SDK Int of this device.
		 */

		BUILD_SDK,

		/**
		 * The build device of this device, e.g. herring.
		 */

		BUILD_DEVICE,

		/**
		 * The build model of this device, e.g. Galaxy Nexus.
		 */

		BUILD_MODEL,

		/**
		 * The build release version of the operating system for this device, e.g. 4.3.
		 */

		BUILD_RELEASE,

		/**
		 * The build id for this device.
		 */

		BUILD_ID,

		/**
		 * The manufacturer of this device, e.g. samsung.
		 */

		BUILD_MANUFACTURER,

		/***
		 * The product name that this device was built for, either the same
		 * as the name of the device, or a vendor-specific name, e.g. maguro.
		 */

		BUILD_PRODUCT,

		/**
		 * The name of the application this was built on.
		 */

		BUILDER_APP_NAME,

		/**
		 * The version of the application this was built on, e.g. 0.0.2.
		 */

		BUILDER_APP_VERSION,

		/**
		 * The build environment mode, e.g. DEBUG.
		 */

		BUILDER_BUILD_MODE,

		/**
		 * The builder's operating system, e.g. Linux.
		 */

		BUILDER_OS,

		/**
		 * The architecture of the builder's operating system, e.g. i386.
		 */

		BUILDER_OS_ARCH,

		/**
		 * The builder's operating system version.
		 */

		BUILDER_OS_VERSION,

		/**
		 * The Java version the builder is using, e.g. 1.6.0_45.
		 */

		BUILDER_JAVA_VERSION,

		/**
		 * The Java vendor the builder is using.
		 */

		BUILDER_JAVA_VENDOR,

		/**
		 * The SVN repository branch that this build was built on.
		 */

		BUILDER_SVN_BRANCH,

		/**
		 * The SVN revision that this build was built for, e.g. 9999.
		 */

		BUILDER_SVN_REVISION,

		/**
		 * The timestamp this build was generated.
		 */

		BUILDER_TIMESTAMP,

		/**
		 * The username of the person who generated this build.
		 */

		BUILDER_USER,

		/**
		 * Represents the display's width in pixels.
		 */

		DISPLAY_WIDTH,

		/**
		 * Represents the display's height in pixels.
		 */

		DISPLAY_HEIGHT,

		/**
		 * Represents the resolution of the display, expressed as the number of dots-per-inch.
		 */

		DISPLAY_DPI,

		/**
		 * The logical density of the display.
		 */

		DISPLAY_DENSITY,

		/**
		 * Represents the exact physical pixels per inch of the screen in the X dimension.
		 */

		DISPLAY_X_DPI,

		/**
		 * Represents the exact physical pixels per inch of the screen in the Y dimension.
		 */

		DISPLAY_Y_DPI
	}

	/**
	 * The context used to retrieve system information.
	 */

	public final Context context;

	/**
	 * Information about the device.
	 * These are logically grouped so they can be printed neatly.
	 */

	public final LinkedHashMap<Info, String> entries;

	/**
	 * Creates a new device information store.
	 * @param context the current application context.
	 */

	public DebugInfo(Context context) {
		// Insertion order is kept, so toString prints entries in the order they were added.
		this.entries = new LinkedHashMap<Info, String>();
		this.context = context;
	}

	/**
	 * Creates a new device information store and collects system information.
	 * @param context the current application context.
	 * @return a debug info collection storing values for the initial, current setup.
	 */

	public static DebugInfo create(Context context) {
		// This order fixes the printed grouping: app, then builder, then device, then display.
		DebugInfo debugInfo = new DebugInfo(context);
		debugInfo.addAppInfo();
		debugInfo.addBuilderInfo();
		debugInfo.addDeviceInfo();
		debugInfo.addDisplayInfo();
		return debugInfo;
	}

  /**
   * Retrieves application information.
   * Creates an entry in the collection for the package key and current versions.
   *
   * @return This debug into object with application information added.
   */

  public DebugInfo addAppInfo() {
		entries.put(Info.APP_PACKAGE, context.getPackageName());
		try {
			// Flag 0 requests no optional package details.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			entries.put(Info.APP_VERSION_NAME, pInfo.versionName);
			entries.put(Info.APP_VERSION_CODE, Integer.toString(pInfo.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(String.format("Package info unavailable: %s", e.getMessage()));
		}
		return this;
	}

	/**
	 * Retrieves information about the build that was used to package the
	 * application. Creates an entry in the collection for each of the build
	 * attributes specified.
	 * @return This debug into object with build information added.
	 */

	public DebugInfo addBuilderInfo() {
		// Each key is stored even when the property is missing; its value is then null and prints
		// as "null".
		addBuildInfo(Info.BUILDER_BUILD_MODE);
		addBuildInfo(Info.BUILDER_APP_NAME);
		addBuildInfo(Info.BUILDER_APP_VERSION);
		addBuildInfo(Info.BUILDER_OS);
		addBuildInfo(Info.BUILDER_OS_ARCH);
		addBuildInfo(Info.BUILDER_OS_VERSION);
		addBuildInfo(Info.BUILDER_JAVA_VERSION);
		addBuildInfo(Info.BUILDER_JAVA_VENDOR);
		addBuildInfo(Info.BUILDER_SVN_BRANCH);
		addBuildInfo(Info.BUILDER_SVN_REVISION);
		addBuildInfo(Info.BUILDER_TIMESTAMP);
		addBuildInfo(Info.BUILDER_USER);
		return this;
	}

	/**
	 * Retrieves device information. Creates an entry in the collection
	 * for each of the build attributes specified.
	 *
	 * @return This debug object with device information added.
	 */

	public DebugInfo addDeviceInfo() {
		// Entries follow this call order, not the enum declaration order.
		entries.put(Info.BUILD_DEVICE, Build.DEVICE);
		entries.put(Info.BUILD_MODEL, Build.MODEL);
		entries.put(Info.BUILD_CODENAME, Build.VERSION.CODENAME);
		entries.put(Info.BUILD_RELEASE, Build.VERSION.RELEASE);
		entries.put(Info.BUILD_SDK, Integer.toString(Build.VERSION.SDK_INT));
		entries.put(Info.BUILD_PRODUCT, Build.PRODUCT);
		entries.put(Info.BUILD_MANUFACTURER, Build.MANUFACTURER);
		return this;
	}

	/**
	 * Retrieves display information. Creates an entry in the collection
	 * for each of the attributes specified.
	 *
	 * @return This debug into object with display information added.
	 */

	public DebugInfo addDisplayInfo() {
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Integer fields are widened to float, so a densityDpi of 320 is stored as "320.0" and a
		// widthPixels of 1080 as "1080.0".
		entries.put(Info.DISPLAY_DPI, Float.toString(displayMetrics.densityDpi));
		entries.put(Info.DISPLAY_DENSITY, Float.toString(displayMetrics.density));
		entries.put(Info.DISPLAY_WIDTH, Float.toString(displayMetrics.widthPixels));
		entries.put(Info.DISPLAY_HEIGHT, Float.toString(displayMetrics.heightPixels));
		entries.put(Info.DISPLAY_X_DPI, Float.toString(displayMetrics.xdpi));
		entries.put(Info.DISPLAY_Y_DPI, Float.toString(displayMetrics.ydpi));
		return this;
	}

	/**
	 * Retrieves the build property specified. Adds this as an entry in the collection.
	 *
	 * @param buildInfoKey Information about a particular build property, e.g. builder_app_version
	 */

	public final void addBuildInfo(final Info buildInfoKey) {
		String buildInfoValue = BuildInfo.getBuildInfo(context, buildInfoKey);
		// Adding an existing key again overwrites its value but keeps its original position.
		entries.put(buildInfoKey, buildInfoValue);
	}

	/**
	 * Retrieves the debug information for the specified key. Only
	 * entries that have been added will resolve a value.
	 *
	 * @param detailKey the key to get information for.
	 * @return A value or null if the key was not added.
	 */

	public String get(Info detailKey) {
		// Null means either the key was never added or it was added with a null value.
		return entries.get(detailKey);
	}

	/**
	 * Combines all of the debug information into a printable format. Each entry
	 * in the collection is printed on its own line in the format [Info]: [Value]
	 * @return A presentation available debug information.
	 */

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		for (Map.Entry<Info, String> entityKey : entries.entrySet()) {
			// Keys print by enum name, for example "BUILD_SDK: 30". Every line ends in a newline,
			// and an empty map gives "".
			stringBuilder.append(entityKey.getKey()).append(": ")
			.append(entityKey.getValue()).append("\n");
		}
		return stringBuilder.toString();
	}

}
