/*
 * Finds the launcher activity the way Android would, by resolving a MAIN/LAUNCHER intent within
 * the app's package, and builds it through Robolectric's lifecycle. It then waits for the
 * thumbnails to arrive. The wait relies on the tag rule that ThumbnailTarget keeps: a view holds
 * its asset name as its tag until its thumbnail is shown, so a tagged view anywhere in the window
 * means a decode is still outstanding.
 */
package com.belvolio.nfootbalt11;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: `mvn test -Dtest=RunApp` starts the activity
 * that the manifest's launcher intent resolves to, as Android does, and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp
{
    static Activity launch() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity returns null when the manifest declares no launcher activity, and the
        // next line then throws.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        // setup() runs create, start, postCreate, resume and visible, so the layout exists when it
        // returns.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();
        settle(activity);
        return activity;
    }

    /** Runs the main thread until no thumbnail waits for its decoded bitmap (5 s at most). */
    static void settle(Activity activity) throws InterruptedException
    {
        // Decoding runs on ThumbnailCache's own thread, so the test thread sleeps to let it work,
        // then idles the main looper to run the results it posted.
        for (int i = 0; i < 250 && pending(activity.getWindow().getDecorView()); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean pending(View view)
    {
        // Any non-null tag counts, not only asset names, so a view tagged for another reason keeps
        // the loop going until its bound.
        boolean result = view.getTag() != null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            // |= does not short-circuit, so every child is visited.
            result |= pending(((ViewGroup) view).getChildAt(i));
        }
        return result;
    }

    @Test
    public void start() throws Exception
    {
        View screen = launch().getWindow().getDecorView();
        // The decor view has a size only because setup() laid out the window; createBitmap rejects
        // a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
