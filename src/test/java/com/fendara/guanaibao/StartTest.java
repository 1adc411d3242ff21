/*
 * Starts MainActivity against a TrackerServer built from the "seed" property, then follows
 * activity starts for up to ten rounds. Each round gives the current screen 6 s of main-looper
 * time and 300 ms of real time for network threads, then builds the next explicitly named
 * activity. Finally it prints the visible texts, renders the decor view at 480x800 to a PNG, and
 * expects that with no stored user the walk ends on LoginFragAty. NATIVE graphics mode is what
 * makes draw produce real pixels.
 */
package com.fendara.guanaibao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendara.guanaibao.server.TrackerServer;
import com.fendara.guanaibao.view.fragmentActivity.LoginFragAty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app from its launcher activity against the stand-in server, follows the screens it opens,
 * then prints the screen reached with its visible texts and saves it as a PNG (property "shot", default
 * target/start-screen.png). Property "seed" gives the server another seed file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * Created in the test body and stopped after each test.
     */
    private TrackerServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startsToLoginScreenWithNoStoredUser() throws Exception {
        // When "seed" is unset, getProperty returns null and that null is passed to start as is.
        server = TrackerServer.start(System.getProperty("seed"));
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 10; i++) {
            // Runs delayed tasks that fall due within 6 s of looper time, such as timers that
            // start the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // A real sleep lets server threads answer; the idle() after it runs the callbacks they
            // posted.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without an explicit component can't be mapped to an activity class, so they
            // are skipped.
            while (next != null && next.getComponent() == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // No new activity was started, so the current screen is the final one.
            if (next == null) {
                break;
            }
            // The intent is passed on so its extras reach the new screen; Class.forName throws if
            // the name isn't on the classpath.
            screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                    next.getComponent().getClassName()), next).setup().get();
        }
        StringBuilder texts = new StringBuilder();
        View root = screen.getWindow().getDecorView();
        collectTexts(root, texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
        // EXACTLY forces 480x800 whatever the layout asks for, matching the bitmap's size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The default path is relative to the working directory; FileOutputStream fails if its
        // folder doesn't exist.
        File file = new File(System.getProperty("shot", "target/start-screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        assertEquals(LoginFragAty.class, screen.getClass());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The hint is used only when the text is empty, so empty fields still show what they
            // ask for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append("\n  ").append(text.getClass().getSimpleName()).append(": ").append(shown);
            }
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the printed lines follow the view tree from top to
            // bottom.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
