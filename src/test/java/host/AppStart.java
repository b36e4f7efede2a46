/*
 * Runs the app on the JVM from its launcher entry and leaves a PNG per screen reached. start
 * points both of the app's server addresses at a local server before any activity exists, then
 * repeatedly builds the activity an intent names, lets its delayed work run, saves it and takes
 * the next intent that activity started. The chain ends after five screens or as soon as a screen
 * starts nothing, and the server is stopped however the run ends. save gives each window a fixed
 * 720x1280 layout, so every image has that size.
 */
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (run by the README's start command): registers the
 * MediaStore stand-in, starts the store server, grants the storage permissions, launches the
 * manifest's launcher activity and follows the screens it opens, saving a PNG of each into
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MediaStoreProvider.register();
        StoreServer server = StoreServer.start();
        // Both static addresses are set before the first activity is built, so requests made while
        // the screens start go to the local server.
        MyApplication.storeUrl = server.baseUrl;
        MyApplication.apiUrl = server.baseUrl;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // intent turns null when the previous screen started no activity; the cap of five ends
            // a chain of screens that keep starting others.
            for (int i = 0; intent != null && i < 5; i++) {
                // The class is loaded by the name in the intent's component and must be an
                // Activity subclass; setup and visible carry it through creation, start, resume
                // and attach to a window.
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible().get();
                // Three seconds of simulated main-looper time let delayed posts due within that
                // span run before the screen is saved.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                System.out.println("Shown: " + activity.getClass().getName());
                save(activity, i + "_" + activity.getClass().getSimpleName());
                // Takes the next intent this activity passed to startActivity, or null if it
                // started none.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            // Stopped in finally so a failing screen does not leave the server running.
            server.stop();
        }
    }

    static void save(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Exact specs give the decor a size independent of the emulated display, matching the
        // 720x1280 bitmap it is drawn into.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A relative path, resolved against the process's working directory.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
