package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * The start command: runs the app on its host (README). Each argument, in turn, is a tap on the
 * text a view, drawer entry or menu item shows, "id=value" to type into a field, or "back".
 * After the start and after each step it prints the screen's texts and saves a screenshot under
 * target/screens; what the app and the host log goes to target/launch.log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch
{
    private static PrintStream out;

    @Test
    public void run() throws Exception
    {
        out = System.out;
        PrintStream log = new PrintStream(new FileOutputStream("target/launch.log"), true);
        System.setOut(log);
        System.setErr(log);
        ShadowLog.stream = log;
        // Firebase Analytics logs the events it takes, as after `setprop log.tag.FA DEBUG`.
        ShadowLog.setLoggable("FA", android.util.Log.DEBUG);
        Host host = new Host(new File("target/screens"));
        try {
            host.start();
            String steps = System.getProperty("steps", "");
            if (steps.isEmpty()) {
                host.openDrawer();
                show(host, "start");
            } else {
                show(host, "start");
                for (String step : steps.split("\n")) {
                    if (step.isEmpty()) continue;
                    out.println("> " + step);
                    try {
                        host.step(step);
                    } catch (IllegalArgumentException e) {
                        out.println("! " + e.getMessage());
                        break;
                    }
                    show(host, step);
                }
            }
        } finally {
            host.stop();
            System.setOut(out);
        }
    }

    private static void show(Host host, String name) throws Exception
    {
        out.println("== " + host.current().getClass().getSimpleName());
        for (String t : host.screenTexts()) out.println("  " + t);
        if (host.dialog() != null) {
            out.println("  -- dialog:");
            for (String t : host.texts()) out.println("  " + t);
        }
        if (!host.drawer().isEmpty()) out.println("  drawer: " + String.join(" | ", host.drawer()));
        for (android.content.Intent i : host.outside()) out.println("  opened outside the app: " + i);
        host.outside().clear();
        out.println("  screenshot: " + host.screenshot(name));
    }
}
