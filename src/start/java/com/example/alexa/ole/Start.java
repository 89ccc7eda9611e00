/*
 * A Robolectric test that starts ShopBackend and builds MainActivity on a 411x891dp xhdpi screen
 * with native graphics. It waits up to 20 seconds for a visible RecyclerView to get rows. It then
 * prints every visible text and saves the window as target/start.png.
 */
package com.example.alexa.ole;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.alexa.ole.backend.ShopBackend;
import com.example.alexa.ole.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The program's start: the backend stand-in, then the launcher activity under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class Start {

    @Test
    public void run() throws Exception {
        // Prints the value that ShopBackend.start returns.
        System.out.println("Backend stand-in: " + ShopBackend.start());
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        long end = System.currentTimeMillis() + 20000;
        // Idling the main looper runs posted work such as results delivered on the main thread.
        // The loop ends at the first filled list or after 20 seconds, and the test does not fail
        // either way.
        while (System.currentTimeMillis() < end && !listFilled(root)) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A short pause and one more idle let callbacks that follow the first rows land before the
        // capture.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("MainActivity shows:" + texts);
        // This needs a laid-out decor view, because createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        // Creates the target directory when it does not exist yet.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static boolean listFilled(View view) {
        // Only shown RecyclerViews count, so lists in hidden panels cannot end the wait early.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getChildCount() > 0) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (listFilled(group.getChildAt(i))) return true;
        }
        return false;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden subtrees are skipped entirely. Texts are collected depth-first, each non-empty
        // one on its own indented line.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
