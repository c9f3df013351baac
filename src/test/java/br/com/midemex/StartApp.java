/*
 * Runs the app's first screens in a Robolectric sandbox and reports what ends up shown. main hands
 * the class to JUnitCore, and start builds the launch intent from system properties, drives the
 * paused main looper, follows screens that finish after starting another, then hands the last
 * screen's decor view to print, which walks it depth-first.
 */
package br.com.midemex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command: runs the app under Robolectric (its host here) in its own JVM, as a phone
 * would start it from the launcher, and prints the screen. Not a test (surefire runs *Test only).
 *
 *   mvn -q test-compile exec:exec@show [-Dstart.activity=br.com.midemex.Other] [-Dstart.extras=k=v,k2=v2]
 *
 * Without start.activity it starts the manifest's MAIN/LAUNCHER activity. It lets the main
 * looper's handlers and timers run for start.seconds (default 5), then prints the resumed
 * activity's class, the visible texts with their view ids, and, where Robolectric's native
 * graphics run (x86), writes target/screenshots/&lt;Activity&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    public static void main(String[] args) {
        // Runs start through its @RunWith runner; calling start directly would skip the sandbox
        // setup and the class's graphics and looper modes.
        Result r = JUnitCore.runClasses(StartApp.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit code is 0 only when start finished without failures.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        System.out.println("== stand-ins: " + standin.StandIns.start());
        Intent intent;
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        }
        for (String kv : System.getProperty("start.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            // Entries without '=' or with an empty key are skipped, so the default empty property
            // adds nothing; the value keeps any later '=', as in a=b=c giving key a and value b=c.
            if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
        }
        // Holds the last activity built; the loop below stops after five screens or at the first
        // screen that does not finish, and each screen waits the full start.seconds.
        Activity shown = null;
        // a screen that finishes and starts another hands the phone's screen to that one
        for (int hop = 0; hop < 5 && intent != null; hop++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            long seconds = Long.parseLong(System.getProperty("start.seconds", "5"));
            // Ten rounds per second: each advances the paused main looper by 100 ms, running what
            // falls due, and the 20 ms real sleep lets background threads progress;
            // start.seconds=3 gives 30 rounds.
            for (int i = 0; i < seconds * 10; i++) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            shown = controller.get();
            // Takes the first intent this activity started; it is followed only when the activity
            // is also finishing, otherwise it is just reported.
            Intent next = org.robolectric.Shadows.shadowOf(shown).getNextStartedActivity();
            System.out.println("== activity: " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
            intent = null;
            if (next != null && next.getComponent() != null) {
                System.out.println("== started: " + next.getComponent().getClassName());
                if (shown.isFinishing()) intent = next;
            }
        }
        View root = shown.getWindow().getDecorView();
        print(root, "");
        String os = System.getProperty("os.name").toLowerCase(), arch = System.getProperty("os.arch");
        // The image is skipped only on Linux hosts whose architecture is not amd64 or x86_64.
        if (!os.contains("linux") || arch.equals("amd64") || arch.equals("x86_64")) {
            // A zero width or height would make createBitmap throw, so a view never laid out
            // produces no file.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File out = new File("target/screenshots/" + shown.getClass().getSimpleName() + ".png");
                out.getParentFile().mkdirs();
                try (OutputStream s = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
                }
                System.out.println("== screenshot: " + out);
            }
        }
    }

    private static void print(View v, String indent) {
        // An invisible or gone view ends the walk for its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                // Ids made at runtime have no resource entry, so the lookup throws and the id is
                // printed in hex instead.
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = " #0x" + Integer.toHexString(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + id + ": " + ((TextView) v).getText());
        } else if (!id.isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName() + id);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
