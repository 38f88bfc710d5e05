/*
 * Finds and starts screens the way the launcher does, by asking the package manager for this app's
 * MAIN/LAUNCHER activities. launch only starts a class that one of those entries names, and it
 * passes the same launcher intent, so a screen missing from the manifest's launcher fails the
 * test.
 */
package lanrotix.sddatarecovery.New_App;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Starts screens as a phone's launcher does: through the MAIN/LAUNCHER entries of the manifest. */
class Screens {

    static List<ResolveInfo> launcherEntries() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().queryIntentActivities(launcherIntent(), 0);
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    static <T extends Activity> T launch(Class<T> screen) {
        for (ResolveInfo entry : launcherEntries()) {
            if (entry.activityInfo.name.equals(screen.getName())) {
                Intent intent = launcherIntent().setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
                // setup runs create, start and resume, plus a visible layout pass, so the screen's
                // views are measured when this returns.
                return Robolectric.buildActivity(screen, intent).setup().get();
            }
        }
        // Reached only when no launcher entry names the class.
        throw new AssertionError(screen.getName() + " has no launcher entry");
    }
}
