package com.belnenix.smartsensor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.belnenix.simulated.SimulatedSensors;
import com.belnenix.smartsensor.view.HomeScreen;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: boots the manifest's application, creates its FirebaseInitProvider (Robolectric
 * creates no provider), grants location, switches Bluetooth on and puts two
 * simulated sensors in reach, starts its MAIN/LAUNCHER activity through its intent together with the
 * BroadcastService it asks for, lets a few scan rounds run, draws the screen to
 * target/screens/start.png and prints the texts on screen.
 * Run with: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (not named *Test, so the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccounts.startFirebase();
        HomeScreen home = HomeScreen.prepare();
        SimulatedSensors.add("T201", "C1:00:00:00:02:01");
        SimulatedSensors.add("T301", "C1:00:00:00:03:01");
        Activity activity = home.open();
        Class<? extends Activity> launcher = activity.getClass();
        HomeScreen.run(5);

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screens/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + launcher.getName() + " in " + context.getClass().getName()
                + "; screen drawn to " + out.getAbsolutePath());
        printTexts(decor);
        home.close();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
