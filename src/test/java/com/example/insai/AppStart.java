package com.example.insai;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.insai.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start (README "Start the app"): the stub server on this machine, the app's ChangeUrl pointed
 * at it, then the Application and the launcher activity of src/main/AndroidManifest.xml under
 * Robolectric, as a first start on a phone. Prints the texts the first screen shows once its data
 * came in and saves target/app-start.png. What the host lacks comes from AppTestCase: every media
 * source plays as a one-second clip, bindService hands StepService's binder. Not a test:
 * surefire's default includes leave it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        startServer();
        final Application app = RuntimeEnvironment.getApplication();
        serveStepService();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        waitFor("the first screen's data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.content.SharedPreferences sp = app.getSharedPreferences("config", 0);
                return sp.contains("ServerTime") && sp.contains("Isvideo");
            }
        });
        View decor = screen.getWindow().getDecorView();
        System.out.println("== " + launcher.getName() + " (server " + server.baseUrl() + ")");
        printTexts(decor);
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/app-start.png");
        FileOutputStream out = new FileOutputStream(png);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
