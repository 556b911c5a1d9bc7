/*
 * Lists the package names of activities that can handle an intent, resolved with
 * MATCH_DEFAULT_ONLY so that only activities accepting the default category are counted.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntentUtils {

	public static List<String> queryActivityPackages(Context context, Intent intent) {
		List<ResolveInfo> data = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		List<String> pkgs = new ArrayList<String>();
		// No match returns an immutable empty list. Otherwise one entry is added per resolved
		// activity, so a package with several matching activities appears more than once.
		if (data.isEmpty()) {
			return Collections.emptyList();
		}
		for (ResolveInfo ri : data) {
			pkgs.add(ri.activityInfo.packageName);
		}
		return pkgs;

	}
}
