package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.KeyNavigable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start as a device makes it, shared by the start command ({@link Start}) and the launcher's test:
 * the activity of the app's own launch intent, its main looper idled until the first screen is filled,
 * and what the screen shows: its texts, its focus, its visible view tree.
 */
public final class HomeStart {
    /** A 1080p television screen (the launcher's layouts scale from the screen, its texts are in pixels). */
    public static final String TV = "w1920dp-h1080dp-land-television-mdpi";

    private HomeStart() {
    }

    /** Creates the activity that the app's launch intent names (AppTestRunner has started the backend). */
    public static Activity launch() throws Exception {
        warmUpImageDecoding();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launch).setup().get();
    }

    /**
     * Robolectric's native graphics look up their JNI classes when an image is first decoded; the app
     * decodes its images on several threads at once, where that first look-up can fail and abort the
     * process. So one image is decoded first, here on the main thread.
     */
    public static void warmUpImageDecoding() throws IOException {
        File file = File.createTempFile("start", ".png");
        OutputStream out = new FileOutputStream(file);
        try {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        BitmapFactory.decodeFile(file.getPath());
        file.delete();
    }

    /**
     * Idles the main looper (the app's network answers and images arrive from other threads) until the
     * first screen is filled: it shows every text given, a view holds the focus, and the visible views
     * (texts, images, focus) have stayed the same for a second. False when that did not happen in time.
     */
    public static boolean awaitFilled(Activity activity, long millis, List<String> texts) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        long end = System.currentTimeMillis() + millis;
        long stableSince = System.currentTimeMillis();
        String last = "";
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the app's clock keeps pace
            String now = tree(root);
            if (!now.equals(last) || focus(root) == null || !shownTexts(root).containsAll(texts)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * The view with the focus: the one the app's own key navigation points at (the launcher takes the keys
     * itself and moves them through its KeyNavigable views), else the one with Android's focus.
     */
    public static View focus(View root) {
        View focus = navigationFocus(root);
        return focus != null ? focus : root.findFocus();
    }

    private static View navigationFocus(View view) {
        if (view instanceof KeyNavigable) {
            return ((KeyNavigable) view).getCurrentView();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = navigationFocus(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the text views on the screen, in tree order. */
    public static List<String> shownTexts(View view) {
        List<String> found = new ArrayList<String>();
        if (!visible(view)) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** The visible views, one a line, indented by depth: class, id name, place, text, image, focus. */
    public static String tree(View root) {
        StringBuilder out = new StringBuilder();
        tree(root, focus(root), "", out);
        return out.toString();
    }

    private static void tree(View view, View focus, String indent, StringBuilder out) {
        if (!visible(view)) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        int id = view.getId();
        if (id >>> 24 == 0x7f || id >>> 24 == 0x01) { // the app's and the framework's resource ids
            line.append(" #").append(view.getResources().getResourceEntryName(id));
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
        if (view == focus) {
            line.append(" FOCUSED");
        }
        out.append(line).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tree(((ViewGroup) view).getChildAt(i), focus, indent + "  ", out);
            }
        }
    }

    /** Shown and at least partly on the screen. */
    private static boolean visible(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }
}
