package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.lorsalix.android.queeryme.Common;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import contentserver.ContentServer;

/**
 * STAND-IN for the device and the user's finger, on Robolectric (the app's host here): does what
 * Android does at process start, starts the content server stand-in and points the app at it,
 * launches the manifest's launcher activity, follows the activities the app starts, and taps,
 * types and goes back as a user would. It also reads the screen's texts and takes screenshots.
 */
public class Host
{
    public final ContentServer server;
    private final Application app;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private final List<Intent> outside = new ArrayList<>();
    /** The app's started services that have not stopped, by class, with the id of their last start. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, Integer> lastStart = new HashMap<>();
    private int startId;
    private final File shots;
    private int shot;

    private static final String[] SINGLETONS = {"data.db.Database#mDatabase", "user.UserManager#manager",
            "user.CityManager#manager", "geofence.GeofenceManager#manager", "fragments.publications.PublicationManager#manager",
            "permissions.PermissionsManager#singleton", "analytics.AnalyticsManager#manager"};

    public Host(File shots) throws Exception
    {
        this.shots = shots;
        File[] old = shots.listFiles();
        if (old != null) for (File f : old) f.delete();
        app = RuntimeEnvironment.getApplication();
        // A new process: the app's singletons start empty, whatever ran before in this JVM.
        for (String singleton : SINGLETONS) {
            String[] cf = singleton.split("#");
            Field f = Class.forName("com.lorsalix.android.queeryme." + cf[0]).getDeclaredField(cf[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Its local broadcasts have no receivers yet (those of the screens that ran before here
        // would show their dialogs over activities that are gone), and its file provider has not
        // read the roots of the files of an app run before.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mInstance");
        receivers.setAccessible(true);
        receivers.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Installed: the manifest's permissions are granted, but for those a user is asked for at run
        // time (Firebase Analytics turns itself off without them).
        List<String> runtime = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        for (String p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (!runtime.contains(p)) shadowOf(app).grantPermissions(p);
        }
        // What Android does at process start and Robolectric does not (build notes).
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        // A device without Play services: its advertising-id service cannot be bound.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The device's camera and gallery, which the user answers with a photo (deliverPhoto).
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        // Intent.resolveActivity asks for default-category activities only, as a camera app's filter is.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // The device draws its windows, which moves pagers and spinners on to their end (with
        // native graphics, as the start command has).
        if (ShadowView.useRealGraphics()) ShadowView.setUseRealDrawTraversals(true);
        server = new ContentServer(new File("stubs/content")).start(0);
        Common.APPS_URL = server.url();
    }

    /** Launches the app as the launcher does and waits until its loading is over. */
    public Activity start()
    {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launch, -1);
        settle();
        return current();
    }

    public Activity current()
    {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Intents for activities outside the app (browser, store, dialer …), oldest first. */
    public List<Intent> outside()
    {
        return outside;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode)
    {
        Class<? extends Activity> cls;
        try {
            // An intent without a component, or one naming a class not here, is counted as outside
            // the app. Android would resolve an implicit intent, even to one of the app's own
            // activities.
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            outside.add(intent);
            // Only the permission dialog and the camera or gallery ever answer. Other outside
            // activities never send a result, where on Android the caller gets RESULT_CANCELED
            // once they finish.
            if (requestCode >= 0 && PERMISSIONS.equals(intent.getAction())) allow(intent, requestCode);
            else if (requestCode >= 0) deliverPhoto(intent, requestCode);
            return;
        }
        if (!stack.isEmpty()) stack.peek().pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        // Started for a result, an activity knows who called it (as Facebook's login screen checks).
        if (requestCode >= 0 && current() != null) shadowOf(c.get()).setCallingActivity(current().getComponentName());
        c.setup();
        if (!stack.isEmpty()) stack.peek().stop();
        stack.push(c);
        requestCodes.push(requestCode);
    }

    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** The user's part in the system's permission dialog: the asked permissions are allowed. */
    private void allow(Intent intent, int requestCode)
    {
        String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (names == null || current() == null) return;
        shadowOf(app).grantPermissions(names);
        // Every asked permission is granted, where on Android the user may deny some; the all-zero
        // results are PERMISSION_GRANTED (0).
        current().onRequestPermissionsResult(requestCode, names, new int[names.length]);
    }

    /**
     * The user's part when the app asks the camera or the gallery for a picture: a photo is taken
     * or picked and handed back.
     */
    private void deliverPhoto(Intent intent, int requestCode)
    {
        Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        if (asked == null || current() == null) return;
        try {
            Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(0x29, 0x79, 0xFF));
            Intent data = null;
            Uri uri;
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
                uri = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            } else if (Intent.ACTION_GET_CONTENT.equals(asked.getAction()) || Intent.ACTION_PICK.equals(asked.getAction())) {
                // The picked photo comes back as a file: URI in the cache, where a gallery usually
                // hands back a content: URI.
                uri = Uri.fromFile(new File(app.getCacheDir(), "picked.jpg"));
                data = new Intent().setData(uri);
            } else {
                return;
            }
            try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(current()).receiveResult(intent, Activity.RESULT_OK, data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app run: the main looper, with the clock moving while no background task runs (the
     * time they take here, however slow, does not run out what the screen shows for a while), and
     * its background tasks.
     */
    public void settle()
    {
        long end = System.currentTimeMillis() + 30000;
        long quiet = 0;
        boolean busy = false;
        while (System.currentTimeMillis() < end && quiet < 8) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(busy ? 0 : 100));
            if (current() != null) slideDrawers(current().getWindow().getDecorView());
            boolean moved = follow();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || servicesBusy();
            quiet = moved || busy ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Moves sliding drawers on, as each drawn frame does on a device (nothing is drawn here): an
     * opening or closing drawer ends up open or closed.
     */
    private static void slideDrawers(View v)
    {
        if (v instanceof DrawerLayout) v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) slideDrawers(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Follows activities the app started or finished; true when something changed. */
    private boolean follow()
    {
        boolean moved = false;
        Activity top = current();
        if (top != null) {
            ShadowActivity.IntentForResult r = shadowOf(top).getNextStartedActivityForResult();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                launch(next, r != null ? r.requestCode : -1);
                moved = true;
            }
        } else {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                launch(next, -1);
                moved = true;
            }
        }
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; moved = true) startService(s);
        // Only finishing activities on top are taken off, and never the last one. Android also
        // destroys a finishing activity lower in the stack, and ends the task with the last.
        while (stack.size() > 1 && current().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            int code = requestCodes.pop();
            Activity child = done.get();
            done.pause().stop().destroy();
            ActivityController<? extends Activity> back = stack.peek();
            if (code >= 0) {
                shadowOf(back.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            }
            back.restart().resume();
            moved = true;
        }
        return moved;
    }

    /**
     * Runs a service of the app's own package that the app started, as Android does: created on
     * its first start, each start handed to onStartCommand.
     */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent)
    {
        ComponentName cn = intent.getComponent();
        // A service of another package is dropped here, where Android would start an exported one.
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) return;
        ServiceController<? extends Service> c = services.get(cn.getClassName());
        if (c == null) {
            try {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(cn.getClassName()), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(cn.getClassName(), c);
        }
        lastStart.put(cn.getClassName(), ++startId);
        c.withIntent(intent).startCommand(0, startId);
    }

    /**
     * Destroys the services that stopped themselves after their last start, as Android does; true
     * while an IntentService still has starts to work through.
     */
    private boolean servicesBusy()
    {
        boolean busy = false;
        for (Iterator<Map.Entry<String, ServiceController<? extends Service>>> it = services.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ServiceController<? extends Service>> e = it.next();
            Service s = e.getValue().get();
            int stopped = shadowOf(s).getStopSelfId();
            if (shadowOf(s).isStoppedBySelf() && (stopped == 0 || stopped == lastStart.get(e.getKey()))) {
                e.getValue().destroy();
                it.remove();
            } else if (s instanceof IntentService) {
                busy = true;
            }
        }
        return busy;
    }

    /**
     * One step: "back", "id=value" (types into the field with that id), "@x,y" (a tap at that
     * point of the screenshot), "@x,y>x2,y2" (a drag from one point to the other) or a tap on a
     * text.
     */
    public void step(String arg)
    {
        Activity a = current();
        Dialog d = dialog();
        if (arg.equals("back")) {
            // The dialog is dismissed outright. Android's back calls cancel() on a cancelable
            // dialog, which also fires its cancel listener, and leaves a non-cancelable one
            // showing.
            if (d != null) d.dismiss();
            else a.onBackPressed();
        } else if (arg.matches("@\\d+,\\d+(>\\d+,\\d+)?")) {
            touch(a, arg.substring(1).split("[,>]"));
        } else if (arg.contains("=") && arg.indexOf('=') > 0) {
            String name = arg.substring(0, arg.indexOf('='));
            int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
            View v = id == 0 || d == null ? null : shown(d.getWindow().getDecorView(), id);
            if (v == null && id != 0) v = shown(a.getWindow().getDecorView(), id);
            String value = arg.substring(arg.indexOf('=') + 1);
            // A rating bar takes the number of stars, a drop-down list the entry that shows the value.
            if (v instanceof RatingBar) ((RatingBar) v).setRating(Float.parseFloat(value));
            else if (v instanceof Spinner) choose((Spinner) v, value);
            else if (!(v instanceof EditText)) throw new IllegalArgumentException("No field " + name);
            else ((EditText) v).setText(value);
        } else if (!tap(arg, a, d)) {
            throw new IllegalArgumentException("Nothing shows \"" + arg + "\"");
        }
        settle();
    }

    /** Picks the drop-down list's entry whose view shows the text. */
    private static void choose(Spinner list, String text)
    {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View entry = list.getAdapter().getView(i, null, list);
            if (entry instanceof TextView && ((TextView) entry).getText().toString().trim().equals(text)) {
                list.setSelection(i);
                return;
            }
        }
        throw new IllegalArgumentException("No entry \"" + text + "\" in " + list.getResources().getResourceEntryName(list.getId()));
    }

    /** The first shown view with that id (cards repeat ids, with the inputs of other kinds hidden). */
    private static View shown(View v, int id)
    {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shown(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * The finger on the screen at a point (dp, as in the screenshots), moving in steps to the
     * second point, if there is one, and lifted there.
     */
    private void touch(Activity a, String[] p)
    {
        float dp = a.getResources().getDisplayMetrics().density;
        float x = Float.parseFloat(p[0]) * dp, y = Float.parseFloat(p[1]) * dp;
        float x2 = p.length > 2 ? Float.parseFloat(p[2]) * dp : x, y2 = p.length > 2 ? Float.parseFloat(p[3]) * dp : y;
        long down = SystemClock.uptimeMillis();
        int moves = p.length > 2 ? 10 : 0;
        a.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            a.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (x2 - x) * i / moves, y + (y2 - y) * i / moves, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        a.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private boolean tap(String text, Activity a, Dialog d)
    {
        if (d != null) return tapView(find(d.getWindow().getDecorView(), text));
        if (tapView(find(a.getWindow().getDecorView(), text))) return true;
        NavigationView nav = a.findViewById(a.getResources().getIdentifier("nav_view", "id", a.getPackageName()));
        if (nav != null && tapItem(nav.getMenu(), text)) return true;
        for (Toolbar t : toolbars(a.getWindow().getDecorView(), new ArrayList<>())) {
            if (tapItem(t.getMenu(), text)) return true;
        }
        return false;
    }

    /** Taps the menu's visible item with that title, as tapping its entry does; false if there is none. */
    public static boolean tapItem(Menu menu, String text)
    {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getTitle() != null && item.getTitle().toString().trim().equals(text)) {
                return ((MenuBuilder) menu).performItemAction(item, 0);
            }
        }
        return false;
    }

    private static List<Toolbar> toolbars(View v, List<Toolbar> found)
    {
        if (v instanceof Toolbar && v.isShown()) found.add((Toolbar) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) toolbars(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    /**
     * The first shown view that a tap reaches whose text (or an icon's description) is the given
     * text, outside a closed drawer (a title with the same text as a button is passed over).
     */
    private View find(View v, String text)
    {
        if (!v.isShown() || closedDrawer(v)) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text) && tappable(v)) return v;
        // An icon button is tapped by its description (e.g. the toolbar's "Open navigation drawer").
        if (!(v instanceof TextView) && v.getContentDescription() != null && v.getContentDescription().toString().trim().equals(text) && tappable(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean closedDrawer(View v)
    {
        if (!(v.getParent() instanceof DrawerLayout) || !(v.getLayoutParams() instanceof DrawerLayout.LayoutParams)) return false;
        return ((DrawerLayout.LayoutParams) v.getLayoutParams()).gravity != 0 && !((DrawerLayout) v.getParent()).isDrawerOpen(v);
    }

    /** Whether tapView reaches something from the view. */
    private static boolean tappable(View v)
    {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView || (c.isClickable() && c.isEnabled())) return true;
        }
        return false;
    }

    /** Taps the view, or the nearest ancestor that takes taps, or its row in a list. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean tapView(View v)
    {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView list = (AdapterView) c.getParent();
                int pos = list.getPositionForView(c);
                return list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
            }
            if (c.isClickable() && c.isEnabled()) {
                // A tap reaches a clickable view even when only its checked-change listener acts.
                c.performClick();
                return true;
            }
        }
        return false;
    }

    /** The dialog showing over the activity, if any. */
    public Dialog dialog()
    {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts the screen shows (the dialog's, when one is showing). */
    public List<String> texts()
    {
        Dialog d = dialog();
        return texts(d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView(), new ArrayList<>());
    }

    /** The texts the activity's screen shows, under any dialog. */
    public List<String> screenTexts()
    {
        return texts(current().getWindow().getDecorView(), new ArrayList<>());
    }

    private List<String> texts(View v, List<String> out)
    {
        if (!v.isShown() || closedDrawer(v)) return out;
        // A web view shows the text of the page loaded into it (with a base URL or without); it
        // has no height here, where nothing lays the page out.
        if (v instanceof WebView && ((View) v.getParent()).getGlobalVisibleRect(new android.graphics.Rect())
                && (shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null || shadowOf((WebView) v).getLastLoadData() != null)) {
            String page = shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null
                    ? shadowOf((WebView) v).getLastLoadDataWithBaseURL().data : shadowOf((WebView) v).getLastLoadData().data;
            for (String s : page.replaceAll("(?s)<(style|script)\\b.*?</\\1>", "").split("<[^>]*>")) {
                if (!s.trim().isEmpty()) out.add(s.trim());
            }
        }
        if (!v.getGlobalVisibleRect(new android.graphics.Rect())) return out;
        if (v instanceof TextView) {
            String s = ((TextView) v).getText().toString().trim();
            if (!s.isEmpty()) out.add(s);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** The entries of the navigation drawer, in order. */
    public List<String> drawer()
    {
        List<String> out = new ArrayList<>();
        Activity a = current();
        NavigationView nav = a.findViewById(a.getResources().getIdentifier("nav_view", "id", a.getPackageName()));
        if (nav == null) return out;
        Menu m = nav.getMenu();
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).isVisible()) out.add(m.getItem(i).getTitle().toString());
        }
        return out;
    }

    /** Opens the navigation drawer, as a swipe from the edge does. */
    public void openDrawer()
    {
        Activity a = current();
        DrawerLayout dl = a.findViewById(a.getResources().getIdentifier("drawer_layout", "id", a.getPackageName()));
        if (dl != null) dl.openDrawer(GravityCompat.START);
        settle();
    }

    /** Saves a PNG of the screen (and of the dialog over it) and returns its file. */
    public File screenshot(String name) throws Exception
    {
        View root = current().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // A fixed half-black dim, with the dialog always centred, whatever dim amount and
            // gravity the window has on Android.
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        shots.mkdirs();
        File f = new File(shots, String.format("%02d-%s.png", shot++, name.replaceAll("[^A-Za-z0-9]+", "_")));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    public void stop()
    {
        if (ShadowView.useRealGraphics()) ShadowView.setUseRealDrawTraversals(false);
        // The app's process ends: its activities go, and with them the timers their screens run
        // (the home screen's welcomes), which would otherwise go on into what runs next here.
        for (boolean top = true; !stack.isEmpty(); top = false) {
            ActivityController<? extends Activity> c = stack.pop();
            if (top) c.pause().stop();
            c.destroy();
        }
        server.stop();
    }
}
