package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start as a device makes it, shared by the start command ({@link Start}) and the launcher's test:
 * the backend stand-in, then the activity of the app's own launch intent, its main looper idled until the
 * first screen is filled; the visible view tree as text and as a screenshot.
 */
public final class HomeStart {
    private HomeStart() {
    }

    /** Starts the backend stand-in and creates the activity that the app's launch intent names. */
    public static Activity launch() throws ClassNotFoundException {
        Backend.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launch).setup().get();
    }

    /**
     * Idles the main looper (the app's network answers and images arrive from other threads) until the
     * screen is filled: shows every text given, and its focus and every visible image are set.
     * Returns false when that did not happen within the time given.
     */
    public static boolean awaitFilled(Activity activity, long millis, List<String> texts) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        long end = System.currentTimeMillis() + millis;
        while (!isFilled(root, texts)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    private static boolean isFilled(View root, List<String> texts) {
        View focus = root.findFocus();
        return focus != null && shownTexts(root).containsAll(texts) && emptyImages(root).isEmpty();
    }

    /** The texts of the visible text views, in tree order. */
    public static List<String> shownTexts(View view) {
        List<String> found = new ArrayList<String>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** The visible image views with a size and neither an image nor a background yet. */
    public static List<ImageView> emptyImages(View view) {
        List<ImageView> found = new ArrayList<ImageView>();
        if (view instanceof ImageView && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && ((ImageView) view).getDrawable() == null && view.getBackground() == null) {
            found.add((ImageView) view);
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(emptyImages(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** Prints the visible views, one a line, indented by depth: class, id name, text, image, focus. */
    public static void printTree(View view, PrintStream out, String indent) {
        if (!view.isShown()) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView) {
            Object image = ((ImageView) view).getDrawable();
            line.append(" image=").append(image == null ? "none" : image.getClass().getSimpleName());
        }
        if (view.isFocused()) {
            line.append(" FOCUSED");
        } else if (view.hasFocus()) {
            line.append(" (holds focus)");
        }
        if (view.isSelected()) {
            line.append(" selected");
        }
        out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), out, indent + "  ");
            }
        }
    }

    /** Draws the window's views into a PNG file (real pixels under Robolectric's native graphics). */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
