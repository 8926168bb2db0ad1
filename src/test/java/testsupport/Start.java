package testsupport;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

/**
 * The program's start (README): the backend stand-in, then the manifest's launcher activity under
 * OsApplication in Robolectric, the host here; prints the first screen's visible view tree and saves
 * its screenshot as target/start-screen.png. Run through {@link #main}, not by the test run.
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
        File png = HomeStart.screenshot(activity, new File("target/start-screen.png"));
        System.out.println((filled ? "first screen filled" : "first screen NOT filled within 30 s")
                + "; screenshot: " + png.getAbsolutePath());
    }
}
