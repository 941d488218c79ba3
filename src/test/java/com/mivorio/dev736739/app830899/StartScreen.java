/*
 * Runs one Robolectric test from a plain main method so the app's launcher screen can be shown
 * outside a test suite. main passes the screenshot path through a system property and runs Launch
 * with JUnitCore. Launch resolves the launcher activity from the package manager and starts it
 * with Loading.start, which also waits for its images. It then prints the visible view tree and
 * draws the decor view into a bitmap saved as PNG. The process exit code reports whether that test
 * passed.
 */
package com.mivorio.dev736739.app830899;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command: launches the manifest's launcher screen under Robolectric, prints its view
 * tree with its texts and writes a screenshot PNG to the path given as the first argument.
 */
public final class StartScreen
{
    /**
     * With no argument, the PNG is written to screenshot.png in the working directory.
     */
    public static void main(final String[] args)
    {
        // Robolectric loads the test class again in its own class loader, so the path goes by a
        // system property.
        System.setProperty("screenshot", args.length > 0 ? args[0] : "screenshot.png");
        // The Android environment exists only inside this run, because JUnitCore hands Launch to
        // its Robolectric runner.
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures())
        {
            System.err.println(failure.getTrace());
        }
        // Exit code 0 only when the launch test passed and 1 otherwise. Failure traces are printed
        // to stderr first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode lets root.draw render real pixels into the bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch
    {
        @Test
        public void launch() throws Exception
        {
            String packageName = RuntimeEnvironment.getApplication().getPackageName();
            // The launch intent names the manifest's launcher activity. Its class is then loaded
            // by name and checked to be an Activity subclass.
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(packageName);
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
            Activity activity = Loading.start(screen, intent);

            View root = activity.getWindow().getDecorView();
            print(root, "");
            // The size comes from the laid-out decor view. createBitmap rejects a zero width or
            // height, so the screen must already be measured and laid out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String screenshotPath = System.getProperty("screenshot");
            try (OutputStream out = new FileOutputStream(screenshotPath))
            {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + screenshotPath);
        }

        /**
         * Prints one line per visible view: its simple class name, the id's entry name (for
         * example #title), and any non-empty text in quotes. Children are indented two more spaces
         * per level.
         */
        private static void print(final View view, final String indent)
        {
            if (view.getVisibility() != View.VISIBLE)
            {
                // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID)
            {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            System.out.println(line);
            if (view instanceof ViewGroup)
            {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++)
                {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
