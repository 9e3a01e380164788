package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command: runs the app on its host (README). Each argument, in turn, is a tap on the
 * text a view, drawer entry or menu item shows, "id=value" to type into a field, or "back".
 * After the start and after each step it prints the screen's texts and saves a screenshot under
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch
{
    @Test
    public void run() throws Exception
    {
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
                    System.out.println("> " + step);
                    host.step(step);
                    show(host, step);
                }
            }
        } finally {
            host.stop();
        }
    }

    private static void show(Host host, String name) throws Exception
    {
        System.out.println("== " + host.current().getClass().getSimpleName() + (host.dialog() != null ? " (dialog)" : ""));
        for (String t : host.texts()) System.out.println("  " + t);
        if (!host.drawer().isEmpty()) System.out.println("  drawer: " + String.join(" | ", host.drawer()));
        for (android.content.Intent i : host.outside()) System.out.println("  opened outside the app: " + i);
        host.outside().clear();
        System.out.println("  screenshot: " + host.screenshot(name));
    }
}
