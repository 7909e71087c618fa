/*
 * Launches the app as the launcher would, prints the text of whichever window is on top and writes
 * a PNG of the screen to target/screen.png. If a dialog such as the terms is showing, its text is
 * read and it is drawn centred over the activity.
 */
package jalnevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the manifest's launcher activity as the launcher does, prints what the screen
 * shows and writes it to target/screen.png. The README's start command runs this class alone.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends TestBase {

    @Test
    public void launcherStartsLoadingWithTheTermsFirst() throws Exception {
        // The launch intent comes from the manifest's launcher entry, so the test follows whatever
        // activity the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivityLoading.class.getName(), launch.getComponent().getClassName());

        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog has its own window, so its decor view is what the user sees; otherwise
        // the activity's decor view is used.
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        String text = screenText(screen);
        System.out.println("== " + launcher.getSimpleName() + " shows:\n" + text);
        assertTrue(text, text.contains("서비스 이용약관"));

        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a zero width or height, so a view that has not been laid
        // out still yields a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (screen != root) {
            // The dialog is centred by shifting the canvas by half the size difference; for
            // example, a 1080-wide root and a 900-wide dialog give an offset of 90.
            canvas.translate((root.getWidth() - screen.getWidth()) / 2f, (root.getHeight() - screen.getHeight()) / 2f);
            screen.draw(canvas);
        }
        // FileOutputStream fails if the target directory does not exist, so the build's output
        // folder must already be there.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect on the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to target/screen.png");
    }
}
