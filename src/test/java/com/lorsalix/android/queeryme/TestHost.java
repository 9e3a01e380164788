package com.lorsalix.android.queeryme;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * What the tests share: the content server stand-in on loopback with its sample content, the
 * app pointed at it as LoadingScreenActivity does, and a wait that runs the main looper.
 */
public final class TestHost
{
    /**
     * One server for the whole test JVM, started on first use and never stopped here.
     */
    private static ContentServer server;

    private TestHost()
    {
    }

    public static synchronized ContentServer server() throws Exception
    {
        if (server == null) {
            // Port 0 takes any free port. url() reports the one actually bound.
            server = new ContentServer(new File("stubs/content")).start(0);
        }
        return server;
    }

    /**
     * Points the app at the server, reads the manifest's meta-data and opens a fresh database;
     * the home screen's welcomes start again from the first, as in a new process.
     */
    public static Context start() throws Exception
    {
        Context c = RuntimeEnvironment.getApplication();
        // Set before DataVault.init so that loading goes to this server.
        Common.APPS_URL = server().url();
        ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
        Common.APPLICATION_ID = ai.metaData.getInt("APPLICATION_ID");
        // Private statics reached by reflection. Renaming either field fails here at run time.
        Field f = Database.class.getDeclaredField("mDatabase");
        f.setAccessible(true);
        f.set(null, null);
        f = DataVault.class.getDeclaredField("lastWelcomeID");
        f.setAccessible(true);
        f.setInt(null, -1);
        DataVault.init(c);
        return c;
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void await(BooleanSupplier done)
    {
        // The condition is checked before each wait, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs queued main-thread work. The sleep gives background threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
