package testsupport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The program's start (README): with the backend stand-in up (AppTestRunner), OsApplication and then the
 * manifest's launcher activity under Robolectric, the host here; prints the first screen's visible view
 * tree and saves its screenshot as target/start-screen.png. Run through {@link #main}, not by the tests.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = HomeStart.TV)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity activity = HomeStart.launch();
        boolean filled = HomeStart.awaitFilled(activity, 30000, Collections.<String>emptyList());
        System.out.print(HomeStart.tree(activity.getWindow().getDecorView()));
        File png = screenshot(activity, new File("target/start-screen.png"));
        System.out.println((filled ? "first screen filled" : "first screen NOT filled within 30 s")
                + "; screenshot: " + png.getAbsolutePath());
    }

    /**
     * Draws the window's views into a PNG file (real pixels under Robolectric's native graphics). Like a
     * device's frames it draws at the clock's time, which Robolectric, drawing no frames of its own, leaves
     * at 0; an animation that is over draws one frame more, and a view removed while it animated leaves
     * in the frame after: the third frame is the picture.
     */
    private static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(root);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        sizeAnimations(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 3; frame++) {
            bitmap.eraseColor(0);
            root.draw(new Canvas(bitmap));
        }
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Robolectric runs a view's animation from its start, before the view is laid out, so a pivot given
     * relative to the view's size sits at its corner; a device sizes the animation at the first frame it
     * draws, after layout: so do that here.
     */
    private static void sizeAnimations(View view) {
        Animation animation = view.getAnimation();
        if (animation != null && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            animation.initialize(view.getWidth(), view.getHeight(), parent.getWidth(), parent.getHeight());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sizeAnimations(((ViewGroup) view).getChildAt(i));
        }
    }
}
