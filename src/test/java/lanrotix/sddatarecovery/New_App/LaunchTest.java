/*
 * Starts every MAIN/LAUNCHER entry of the manifest with storage mounted, and checks that each
 * screen's list has an adapter once setup ends. MyPhotoRecover is looked up by its gridviewimage
 * grid, and every other screen by list_allfile.
 */
package lanrotix.sddatarecovery.New_App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.widget.AdapterView;

import lanrotix.sddatarecovery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void everyScreenStartsFromItsLauncherEntryAndSetsUpItsList() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<ResolveInfo> entries = Screens.launcherEntries();
        // Pins the number of launcher entries, so adding or removing a screen from the launcher
        // means updating this count.
        assertEquals(5, entries.size());
        for (ResolveInfo entry : entries) {
            Activity screen = Screens.launch(Class.forName(entry.activityInfo.name).asSubclass(Activity.class));
            int list = screen instanceof MyPhotoRecover ? R.id.gridviewimage : R.id.list_allfile;
            // The entry's class name is the assertion message, so a failure names the screen whose
            // list got no adapter.
            assertNotNull(entry.activityInfo.name, ((AdapterView<?>) screen.findViewById(list)).getAdapter());
        }
    }
}
