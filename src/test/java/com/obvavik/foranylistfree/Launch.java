/*
 * Runs the app's start-up under Robolectric with native graphics so the final screen can be drawn
 * to real pixels. StartActivity is built from a launcher intent, and any policy dialog is
 * accepted. After that, each activity the current screen started is built from its intent, until
 * one starts nothing. The last screen's visible texts go to standard output, and its window is
 * measured, laid out and drawn at 1080×1920 into a PNG.
 */
package com.obvavik.foranylistfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command (mvn -B -q test -Dtest=Launch), not a test: plays the phone's part.
 * Starts StartActivity as a launcher does; on a first start prints the privacy policy's dialog and
 * accepts it as a new user would. Then builds each activity that the app starts in turn, prints the
 * screen it ends on and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
    @Test
    public void start() throws Exception
    {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        Activity screen = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // Null or hidden when no policy dialog is up, as on later starts; the block is then
        // skipped.
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        if (policy != null && policy.isShowing()) {
            System.out.println("Dialog: " + shadowOf(policy).getTitle());
            System.out.println("  " + shadowOf(policy).getMessage());
            System.out.println("  [" + policy.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]  ["
                    + policy.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
            System.out.println("Pressed: " + policy.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            policy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs what the accept button posted, which may start the next activity.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next;
        // The chain is followed by the class name in each intent's component and stops at the
        // first screen that starts nothing.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(cls, next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(root);
        // Views have no size until measured and laid out, so both are done at the picture's size
        // before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view)
    {
        // GONE and INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their labels and contents print as well;
        // empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
