package a.a.a;

import android.content.pm.PackageStats;

/**
 * The base that the package size observers extend.
 */
public abstract class b implements a_2 {
	public abstract void a(PackageStats stats, boolean succeeded);
}
