/*
 * Robolectric tests of the photo mixer, entered through StartPage's buttons as a user would. Test
 * images are solid-colour PNGs written to disk, so the editor decodes real files through a file
 * Uri and My Creations reads real files from the creations folder. The editor test checks the
 * saved mix's size and one blended pixel, and the My Creations tests check ordering, the empty
 * message and swiping, including with paging turned off.
 */
package destiny.photomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import destiny.photomixer.splash.StartPage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes Canvas drawing, PNG compression and decoding produce real pixels,
 * which the size and colour checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMixerTest {

    // Opens the page that the start page's button starts.
    private static <T extends Activity> T openFromStartPage(int button, Class<T> type) {
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        // Clears whatever StartPage started during setup, so the next started intent is the one
        // from the button.
        shadowOf(page).clearNextStartedActivities();
        page.findViewById(button).performClick();
        // The new activity is built with the exact intent StartPage started, so it receives
        // whatever that intent carried.
        return Robolectric.buildActivity(type, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /**
     * Writes a size x size square of one colour; the sizes differ between images so a decoded
     * bitmap's width tells which file it came from.
     */
    private static File image(File folder, String name, int color, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void pick(Edit_Activity editor, int button, File photo) {
        editor.findViewById(button).performClick();
        // Takes the pending startActivityForResult call and checks it is an image picker before
        // answering it.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Delivers the result with the request code of the original call, so onActivityResult
        // fills the slot for the button that was clicked.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /**
     * Drags left from 90% of the width in ten steps of 8%, ending at 0.9 - 10*0.08 = 0.1 of the
     * width after 110 ms, enough for the pager to move one page forward.
     */
    private static void swipe(View pager) {
        long time = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            x -= pager.getWidth() * 0.08f;
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void mixesTwoPhotosIntoCreationsFolder() throws Exception {
        Edit_Activity editor = openFromStartPage(R.id.start, Edit_Activity.class);
        pick(editor, R.id.pick_first, image(editor.getCacheDir(), "red.png", Color.RED, 8));
        pick(editor, R.id.pick_second, image(editor.getCacheDir(), "blue.png", Color.BLUE, 4));
        ((SeekBar) editor.findViewById(R.id.mix)).setProgress(64);
        // The preview alpha follows the bar before anything is saved.
        assertEquals(64, ((ImageView) editor.findViewById(R.id.second_photo)).getImageAlpha());
        editor.findViewById(R.id.save).performClick();

        File[] saved = Edit_Activity.creationsFolder(editor).listFiles();
        assertEquals(1, saved.length);
        Bitmap mix = BitmapFactory.decodeFile(saved[0].getPath());
        // The mix takes the first photo's width of 8, not the second photo's 4.
        assertEquals(8, mix.getWidth());
        // Pixel (6,6) lies outside the 4x4 source, so blue there shows the second photo was
        // stretched over the whole 8x8 mix.
        int pixel = mix.getPixel(6, 6);
        // Expected 255*(255-64)/255 = 191 red and 64 blue, with a tolerance of 2 for rounding.
        assertEquals(191, Color.red(pixel), 2);
        assertEquals(64, Color.blue(pixel), 2);
        assertEquals("Saved to My Creations", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithoutTwoPhotosIsRefused() throws Exception {
        Edit_Activity editor = openFromStartPage(R.id.start, Edit_Activity.class);
        pick(editor, R.id.pick_first, image(editor.getCacheDir(), "red.png", Color.RED, 8));
        editor.findViewById(R.id.save).performClick();
        assertEquals("Choose two photos to mix", ShadowToast.getTextOfLatestToast());
        // With only one photo chosen, nothing is written to the folder.
        assertEquals(0, Edit_Activity.creationsFolder(editor).listFiles().length);
    }

    @Test
    public void myCreationsShowsNewestFirstOrSaysThereAreNone() throws Exception {
        MyCreationActivity empty = openFromStartPage(R.id.creation, MyCreationActivity.class);
        // Opened before any file exists, so the empty-state view must be visible.
        assertTrue(empty.findViewById(R.id.no_creations).isShown());

        File folder = Edit_Activity.creationsFolder(empty);
        // Modification times are set explicitly so the expected order does not depend on how fast
        // the files were written; the newer image is 3 pixels wide.
        image(folder, "old.png", Color.RED, 2).setLastModified(1000000);
        image(folder, "new.png", Color.BLUE, 3).setLastModified(2000000);
        MyCreationActivity creations = openFromStartPage(R.id.creation, MyCreationActivity.class);
        CustomViewPager pager = creations.findViewById(R.id.pager);
        assertFalse(creations.findViewById(R.id.no_creations).isShown());
        assertEquals(2, pager.getAdapter().getCount());
        // The first child is page 0; a width of 3 proves the newest file is shown first.
        Bitmap first = ((android.graphics.drawable.BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(3, first.getWidth());
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void pagerWithPagingOffTakesNoTouch() throws Exception {
        // The application context resolves to the same app-specific folder as the activity's.
        File folder = Edit_Activity.creationsFolder(RuntimeEnvironment.getApplication());
        image(folder, "a.png", Color.RED, 2);
        image(folder, "b.png", Color.BLUE, 2);
        CustomViewPager pager = openFromStartPage(R.id.creation, MyCreationActivity.class).findViewById(R.id.pager);
        pager.setPagingEnabled(false);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // With paging off the pager must neither intercept nor consume a touch, and a full swipe
        // must leave it on page 0.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        swipe(pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setPagingEnabled(true);
        // Turning paging back on lets the same swipe reach page 1.
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
    }
}
