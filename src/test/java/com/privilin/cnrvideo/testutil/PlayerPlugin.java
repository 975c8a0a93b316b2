/*
 * Registers Tools.PLAYER_PACKAGE with Robolectric's shadow package manager, so package lookups for
 * that name succeed.
 */
package com.privilin.cnrvideo.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.privilin.cnrvideo.util.Tools;

import org.robolectric.RuntimeEnvironment;

/** Installs the outside player plug-in's package, as on a device that has it. */
public class PlayerPlugin {
	public static void install() {
		PackageInfo info = new PackageInfo();
		info.packageName = Tools.PLAYER_PACKAGE;
		// The ApplicationInfo carries the same package name, so code that reads
		// info.applicationInfo does not get null.
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = Tools.PLAYER_PACKAGE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
