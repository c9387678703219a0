package a.a.a;

import android.content.pm.PackageStats;

/**
 * The observer type that PackageManager.getPackageSizeInfo takes, looked up by reflection.
 */
public interface a_2 {
	void a(PackageStats stats, boolean succeeded);
}
