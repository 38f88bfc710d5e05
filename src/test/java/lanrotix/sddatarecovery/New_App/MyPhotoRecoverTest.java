/*
 * Drives MyPhotoRecover against three 60 by 20 PNGs in MyDataRecovery/MyRecoverPhoto on mounted
 * external storage, with file ages that do not follow name order. Each viewer test opens the photo
 * dialog by clicking a grid cell and idling the main looper. It then presses the dialog's delete,
 * share or home button, or feeds raw multi-pointer MotionEvents to its TouchImageView. Dialogs and
 * toasts are read back through Robolectric's shadows.
 */
package lanrotix.sddatarecovery.New_App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import lanrotix.sddatarecovery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyPhotoRecoverTest {

    File folder;
    File oldest, newest, middle;

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder lives under the shadowed external storage directory, so each test starts from
        // the files written here.
        folder = new File(Environment.getExternalStorageDirectory(), "MyDataRecovery/MyRecoverPhoto");
        folder.mkdirs();
        // Ages are set apart by ten seconds each and listed as a, b, c; newest-first order is then
        // b, c, a, which differs from name order.
        long now = System.currentTimeMillis();
        oldest = photo("a.png", now - 30000);
        newest = photo("b.png", now - 10000);
        middle = photo("c.png", now - 20000);
    }

    @Test
    public void tappingAPhotoAndDeletingItListsTheFolderAgainWithoutIt() {
        MyPhotoRecover screen = Screens.launch(MyPhotoRecover.class);
        // Newest first puts the middle photo, c.png, at position 1, and that is the file the
        // delete below must remove.
        Dialog viewer = openViewer(screen, 1);
        assertNotNull(((ImageView) viewer.findViewById(R.id.imageView1)).getDrawable());

        viewer.findViewById(R.id.delete_btn).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the delete finishes this screen and starts a new MyPhotoRecover; the test
        // builds that intent's activity to see the grid listed again with two photos.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(middle.exists());
        assertTrue(screen.isFinishing());
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyPhotoRecover.class.getName(), again.getComponent().getClassName());
        MyPhotoRecover restarted = Robolectric.buildActivity(MyPhotoRecover.class, again).setup().get();
        assertEquals(2, ((GridView) restarted.findViewById(R.id.gridviewimage)).getCount());
    }

    @Test
    public void theGridShowsEachPhotoNewestFirstInSquareCells() {
        // The test expects the grid in last-modified order, newest first, with each cell's height
        // equal to its laid-out width.
        GridView grid = Screens.launch(MyPhotoRecover.class).findViewById(R.id.gridviewimage);
        assertEquals(3, grid.getCount());
        assertEquals(newest.getPath(), grid.getItemAtPosition(0));
        assertEquals(middle.getPath(), grid.getItemAtPosition(1));
        assertEquals(oldest.getPath(), grid.getItemAtPosition(2));
        ImageView cell = (ImageView) grid.getChildAt(0);
        assertTrue(cell.getWidth() > 0);
        assertEquals(cell.getWidth(), cell.getHeight());
        // The decoded bitmap is expected to keep the file's full 60 px width.
        assertEquals(60, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anEmptyFolderShowsTheNoFilesViewAndNoStorageAToast() {
        // Emptying the folder but leaving it in place is the no-files case; removed storage below
        // is a separate case that ends in a toast.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        assertEquals(View.VISIBLE, Screens.launch(MyPhotoRecover.class).findViewById(R.id.ll_nofav).getVisibility());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Screens.launch(MyPhotoRecover.class);
        assertEquals("Error! No SDCARD Found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheTappedPhotoToOtherApps() {
        MyPhotoRecover screen = Screens.launch(MyPhotoRecover.class);
        openViewer(screen, 0).findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // Position 0 is the newest photo, so the shared stream must be b.png's file URI, sent as
        // image/jpeg inside a chooser.
        assertEquals(Uri.fromFile(newest), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void answeringNoKeepsThePhoto() {
        MyPhotoRecover screen = Screens.launch(MyPhotoRecover.class);
        openViewer(screen, 0).findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(newest.exists());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void homeClosesTheViewerAndTheScreen() {
        MyPhotoRecover screen = Screens.launch(MyPhotoRecover.class);
        Dialog viewer = openViewer(screen, 0);
        // Home both dismisses the viewer dialog and finishes the screen underneath it.
        viewer.findViewById(R.id.home_btn).performClick();
        assertFalse(viewer.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPinchZoomsTheViewerInAndOutAndADragPansItWhileZoomed() {
        TouchImageView image = openViewer(Screens.launch(MyPhotoRecover.class), 0).findViewById(R.id.imageView1);
        // The first touch switches the view to a matrix copied from the layout's fit, so this
        // reading is the fitted scale the pinch starts from.
        float fitted = scale(image);

        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        // The pointer index is packed into the action bits: POINTER_DOWN with index 1 adds the
        // second finger at 300,300.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 300);
        // The two fingers move apart in two steps, from 100,100 and 300,300 to 0,0 and 400,400, so
        // their span roughly doubles and the scale grows, capped at four times the fit.
        touch(image, MotionEvent.ACTION_MOVE, 50, 50, 350, 350);
        touch(image, MotionEvent.ACTION_MOVE, 0, 0, 400, 400);
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 400, 400);
        touch(image, MotionEvent.ACTION_UP, 0, 0);
        float zoomed = scale(image);
        assertTrue(zoomed > fitted);

        float[] before = values(image);
        // While zoomed, one finger moving from 100,100 to 130,110 must shift the matrix by exactly
        // 30 in x and 10 in y, because the view records the last position on ACTION_DOWN.
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_MOVE, 130, 110);
        touch(image, MotionEvent.ACTION_UP, 130, 110);
        float[] after = values(image);
        assertEquals(30, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01);
        assertEquals(10, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01);

        touch(image, MotionEvent.ACTION_DOWN, 0, 0);
        // A pinch that moves the fingers back together shrinks the span, so the scale must drop
        // below the zoomed value.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 400, 400);
        touch(image, MotionEvent.ACTION_MOVE, 50, 50, 350, 350);
        touch(image, MotionEvent.ACTION_MOVE, 100, 100, 300, 300);
        assertTrue(scale(image) < zoomed);
    }

    private File photo(String name, long modified) throws IOException {
        File file = new File(folder, name);
        // ImageIO writes a real PNG on the JVM, so decoding in the app sees a valid 60 by 20
        // image.
        ImageIO.write(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        // The modified time is the only thing that sets the grid order these tests expect.
        file.setLastModified(modified);
        return file;
    }

    private static Dialog openViewer(MyPhotoRecover screen, int position) {
        GridView grid = screen.findViewById(R.id.gridviewimage);
        // The id passed equals the position, matching what the adapter's getItemId returns.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The viewer dialog is shown from the main looper, so it only appears after the looper is
        // idled.
        idle();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        return viewer;
    }

    private static void idle() {
        // Runs every task queued on the main looper; clicks that post work need this before their
        // effects can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float[] values(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values;
    }

    private static float scale(ImageView image) {
        // Reads the x scale; the view scales both axes by the same factor, so one value tracks the
        // zoom.
        return values(image)[Matrix.MSCALE_X];
    }

    /** Sends one touch event with a pointer at each x, y pair. */
    private static void touch(View view, int action, float... xy) {
        // Coordinates come in x, y pairs, so four floats make two pointers with ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state, precision 1 and a touchscreen
        // source, so the detector handles it as an ordinary finger event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
