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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
                    if (step.startsWith("@") && step.length() > 1 && !step.matches("@\\d+,\\d+(>\\d+,\\d+)?")) {
                        more(host, new File(step.substring(1)));
                        break;
                    }
                    if (!step(host, step)) break;
                }
            }
        } finally {
            host.stop();
            System.setOut(out);
        }
    }

    private static boolean step(Host host, String step) throws Exception
    {
        out.println("> " + step);
        try {
            host.step(step);
        } catch (IllegalArgumentException e) {
            out.println("! " + e.getMessage());
            return false;
        }
        show(host, step);
        return true;
    }

    /**
     * The step "@file": the steps that follow are read from the file as they are written to it,
     * one a line, until a line "end" (or 10 minutes without one), so that what the app shows
     * (e.g. a passcode the content server mailed, logged in target/launch.log) can decide them.
     */
    private static void more(Host host, File f) throws Exception
    {
        int done = 0;
        long idle = System.currentTimeMillis() + 600000;
        while (System.currentTimeMillis() < idle) {
            String text = f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
            String[] lines = text.substring(0, text.lastIndexOf('\n') + 1).split("\n");
            if (text.lastIndexOf('\n') < 0 || lines.length <= done) {
                Thread.sleep(300);
                continue;
            }
            String step = lines[done++].trim();
            if (step.equals("end")) return;
            if (!step.isEmpty() && !step(host, step)) return;
            idle = System.currentTimeMillis() + 600000;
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
