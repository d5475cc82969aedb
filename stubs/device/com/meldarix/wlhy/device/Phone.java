// Stand-in for a phone: runs the app on Robolectric as a device would (the start command, tests).
package com.meldarix.wlhy.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's part around the app: launches the activities the app starts (a back stack with
 * their lifecycles and results), runs the services it starts, delivers the answers of other apps,
 * lets time pass (delayed work and alarms), has a network, a position and a clipboard, and shows
 * what is on the screen. Commands are lines (see {@link #run}); each new activity, toast and script
 * the app sends to a page is printed as it happens. Extend the command table with {@link #command} and the answers of other
 * apps with {@link #answerer}.
 */
public class Phone {

    /** One command line's work; args is the rest of the line after the command word. */
    public interface Command {
        void run(Phone phone, String args) throws Exception;
    }

    /** Builds the result another app gives for a request: file is the answer, null for cancel. */
    public interface Answerer {
        void answer(Phone phone, Intent request, File file, Intent result) throws Exception;
    }

    private static final Map<String, Command> COMMANDS = new LinkedHashMap<>();
    private static final Map<String, Answerer> ANSWERERS = new LinkedHashMap<>();

    public final Application app = RuntimeEnvironment.getApplication();
    private final PrintStream out;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /** Requests for another app's answer: the intent and who asked. */
    private final List<Object[]> pending = new ArrayList<>();
    /** Activities started for a result: who asked and with which intent. */
    private final Map<Activity, Object[]> resultTo = new java.util.HashMap<>();
    private int toasts;
    private boolean background;
    private int startIds;

    public static void command(String name, Command command) {
        COMMANDS.put(name, command);
    }

    public static java.util.Set<String> commands() {
        return COMMANDS.keySet();
    }

    public static void answerer(String action, Answerer answerer) {
        ANSWERERS.put(action, answerer);
    }

    public Phone(PrintStream out) {
        this.out = out;
        ShadowAlarmManager.setAutoSchedule(true);
        // the phone's clock shows the real time; "wait" moves it on (the app's classes read it:
        // robolectric.properties instruments them)
        SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        toasts = ShadowToast.shownToastCount();
        // a phone whose user has allowed the app's location, phone-state, camera and storage permissions
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // and a camera app, which takes pictures and videos (answered with "answer FILE")
        for (String action : new String[] {MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "com.android.camera";
            camera.activityInfo.name = "com.android.camera.Camera";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        }
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Taps the app's icon: its launcher activity comes up, or the app comes back to the front. */
    public Phone launch() {
        if (stack.isEmpty()) {
            deliver(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        } else if (background) {
            background = false;
            stack.get(stack.size() - 1).restart().resume();
            out.println("→ activity " + top().getClass().getSimpleName());
        }
        settle();
        return this;
    }

    /** The home button: the app goes to the background (its screen stopped, its services on). */
    public void home() {
        if (!stack.isEmpty() && !background) {
            background = true;
            stack.get(stack.size() - 1).pause().stop();
            out.println("→ home screen");
        }
    }

    /** Runs one command line; unknown commands and failures are printed, not thrown. */
    public boolean run(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return true;
        }
        String name = line.split("\\s+", 2)[0];
        String args = line.length() > name.length() ? line.substring(name.length()).trim() : "";
        if (name.equals("quit")) {
            quit();
            return false;
        }
        Command command = COMMANDS.get(name);
        if (command == null) {
            out.println("? commands: " + String.join(", ", COMMANDS.keySet()) + ", quit");
            return true;
        }
        try {
            command.run(this, args);
            settle();
        } catch (Exception | AssertionError e) {
            out.println("! " + e.getMessage());
        }
        return true;
    }

    /** Who started an activity: the top screen, or the one under it when the top one is closing (FEEDBACK). */
    private Activity requester() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) {
                return stack.get(i).get();
            }
        }
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public PrintStream out() {
        return out;
    }

    // ---- time and background work ----

    /** Runs the main looper and the app's background work until nothing is left to do now. */
    public void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            show();
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || backgroundBusy();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= pump();
            quiet = busy ? 0 : quiet + 1;
            sleep(busy ? 5 : 1);
        }
    }

    /** Lets seconds of the phone's time pass: delayed work, location fixes and alarms run in order. */
    public void pass(long millis) {
        long target = SystemClock.uptimeMillis() + millis;
        settle();
        while (true) {
            long now = SystemClock.uptimeMillis();
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            long step = next.toMillis() > now ? next.toMillis() - now : 1;
            if (next.isZero() || now + step > target) {
                step = target - now;
            }
            if (step <= 0) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            settle();
        }
    }

    /** The activity whose window the phone shows. */
    private Activity shown;

    /**
     * Shows the top activity's window to its views and hides the one it covers, as the window
     * manager does (Robolectric's windows stay hidden from their views: a Chronometer never ticks).
     */
    private void show() {
        Activity top = background ? null : top();
        if (top != shown) {
            if (shown != null) {
                shown.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
            }
            if (top != null) {
                top.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
            }
            shown = top;
        }
    }

    /** The app's requests in flight: RxJava tasks (counted through its scheduler hook), loopj's pool and the SDK's calls. */
    private static boolean backgroundBusy() {
        java.util.concurrent.ExecutorService pool = com.meldarix.wlhy.vhc.common.http.AsyncHttpUtils.getClient().getThreadPool();
        if (RX_PENDING.get() > 0 || sdkCallsRunning()
                || pool instanceof java.util.concurrent.ThreadPoolExecutor && ((java.util.concurrent.ThreadPoolExecutor) pool).getActiveCount() > 0) {
            return true;
        }
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            String name = entry.getKey().getName();
            if ((name.startsWith("RxCachedThreadScheduler") || name.startsWith("OkHttp") || name.startsWith("pool-")
                    || name.startsWith("AsyncTask"))
                    && entry.getKey().getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The authorisation SDK enqueues its calls on a client of its own: a call counts from the moment
     * it is enqueued (before a thread picks it up) until its answer is posted to the main thread.
     * The client's dispatcher is looked up once, not on each pass of settle.
     */
    private static okhttp3.Dispatcher sdkCalls;

    private static boolean sdkCallsRunning() {
        if (sdkCalls == null) {
            try {
                java.lang.reflect.Field client = com.pelmelix.majorcstm.sdk.auth.retorfit.network.RetrofitRequest.class.getDeclaredField("CLIENT");
                client.setAccessible(true);
                sdkCalls = ((okhttp3.OkHttpClient) client.get(null)).dispatcher();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return sdkCalls.runningCallsCount() > 0;
    }

    private static final java.util.concurrent.atomic.AtomicInteger RX_PENDING = new java.util.concurrent.atomic.AtomicInteger();

    static {
        io.reactivex.plugins.RxJavaPlugins.setScheduleHandler(task -> {
            RX_PENDING.incrementAndGet();
            return () -> {
                try {
                    task.run();
                } finally {
                    RX_PENDING.decrementAndGet();
                }
            };
        });
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- what the app asked of the system ----

    /** Handles started activities and services, finished activities and new toasts; true if any. */
    private boolean pump() {
        boolean any = false;
        Intent intent;
        // Robolectric hands out the latest first: taken all, they are handled in the order started
        List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();
        ShadowActivity.IntentForResult forResult;
        while ((forResult = shadowOf(app).getNextStartedActivityForResult()) != null) {
            forResults.add(forResult);
        }
        List<Intent> started = new ArrayList<>();
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(0, intent);
        }
        for (Intent next : started) {
            int requestCode = -1;
            for (ShadowActivity.IntentForResult candidate : forResults) {
                if (candidate.intent == next) {
                    requestCode = candidate.requestCode;
                }
            }
            deliver(next, requester(), requestCode);
            any = true;
        }
        List<Intent> serviceIntents = new ArrayList<>();
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            serviceIntents.add(0, intent);
        }
        for (Intent next : serviceIntents) {
            startService(next);
            any = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopService(intent.getComponent() == null ? null : intent.getComponent().getClassName());
            any = true;
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stopService(name);
                any = true;
            }
        }
        any |= finishActivities();
        int count = ShadowToast.shownToastCount();
        if (count > toasts) {
            toasts = count;
            out.println("→ toast " + ShadowToast.getTextOfLatestToast());
        }
        for (String page; (page = BrowserWebView.SENT.poll()) != null; ) {
            out.println("→ page " + (page.length() > 160 ? page.substring(0, 160) + "…" : page));
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private void deliver(Intent intent, Activity from, int requestCode) {
        ActivityInfo info = resolve(intent);
        if (info == null) {
            String what = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
            out.println("→ other app: " + what + (intent.getData() != null ? " " + intent.getData() : ""));
            if (requestCode >= 0) {
                pending.add(new Object[]{intent, from});
            }
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            ActivityController<? extends Activity> previous = stack.isEmpty() || background ? null : stack.get(stack.size() - 1);
            // a singleTop activity already on top gets the intent itself
            if (previous != null && previous.get().getClass() == cls && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
                previous.newIntent(intent);
                out.println("→ new intent to " + cls.getSimpleName());
                return;
            }
            background = false;
            if (previous != null) {
                previous.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            if (requestCode >= 0 && from != null) {
                resultTo.put(controller.get(), new Object[]{intent, from});
            }
            controller.setup();
            // as on a device, the one below is stopped, also when it finishes as it starts this one
            if (previous != null) {
                previous.stop();
            }
            out.println("→ activity " + cls.getSimpleName());
        } catch (ClassNotFoundException e) {
            out.println("→ no such class: " + info.name);
        }
    }

    private ActivityInfo resolve(Intent intent) {
        if (intent.getComponent() != null) {
            try {
                return app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        android.content.pm.ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        return resolved == null || !app.getPackageName().equals(resolved.activityInfo.packageName) ? null : resolved.activityInfo;
    }

    /** Destroys finished activities; the one that comes to the top is resumed with its result. */
    private boolean finishActivities() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            Activity finished = controller.get();
            stack.remove(i);
            if (wasTop) {
                controller.pause().stop();
            }
            controller.destroy();
            any = true;
            if (wasTop && !stack.isEmpty()) {
                ActivityController<? extends Activity> next = stack.get(stack.size() - 1);
                Object[] asked = resultTo.remove(finished);
                if (asked != null && !((Activity) asked[1]).isFinishing()) {
                    ShadowActivity shadow = shadowOf(finished);
                    shadowOf((Activity) asked[1]).receiveResult((Intent) asked[0], shadow.getResultCode(), shadow.getResultIntent());
                }
                if (!next.get().isFinishing()) {
                    next.restart().resume();
                    out.println("→ activity " + next.get().getClass().getSimpleName());
                }
            }
        }
        if (any && stack.isEmpty()) {
            out.println("→ app closed");
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        String name = component.getClassName();
        try {
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startIds);
        } catch (ClassNotFoundException e) {
            out.println("→ no such service: " + name);
        }
    }

    private void stopService(String name) {
        ServiceController<? extends Service> controller = name == null ? null : services.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    public Service service(Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : controller.get();
    }

    private void quit() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        for (String name : new ArrayList<>(services.keySet())) {
            stopService(name);
        }
    }

    // ---- the screen ----

    /** The windows of the top activity (its own, then dialogs and popups), top-most last. */
    public List<View> windows() {
        List<View> list = new ArrayList<>();
        Activity top = top();
        if (top == null || background) {
            return list;
        }
        View decor = top.getWindow().getDecorView();
        if (decor.isShown()) {
            list.add(decor);
        }
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root != decor && root.isShown() && activityOf(root.getContext()) == top) {
                list.add(root);
            }
        }
        return list;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The text of the text view with that id name or text (see find). */
    public String text(String idOrText) {
        return ((TextView) find(idOrText)).getText().toString();
    }

    /** The visible view with that id name or text, looked for from the top-most window down. */
    public View find(String idOrText) {
        return find(idOrText, false);
    }

    /**
     * The view a finger reaches (tap, item, touch, type, press): as find, in the windows that take
     * touches down to the top one that keeps them all (a dialog; a popup without focus lets them through).
     */
    private View reach(String idOrText) {
        return find(idOrText, true);
    }

    private View find(String idOrText, boolean touch) {
        int slash = idOrText.indexOf('/');
        if (slash > 0) {
            View parent = find(idOrText.substring(0, slash), touch);
            skip = 0;
            View inside = find(parent, idOrText.substring(slash + 1));
            if (inside == null) {
                throw new AssertionError("no view " + idOrText);
            }
            return inside;
        }
        // "ID#N" or "TEXT#N": the N-th such view (FEEDBACK: rows of the same layout)
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(idOrText);
        skip = nth.matches() ? Integer.parseInt(nth.group(2)) - 1 : 0;
        String what = nth.matches() ? nth.group(1) : idOrText;
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            int flags = flags(windows.get(i));
            View view = touch && (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0 ? null : find(windows.get(i), what);
            if (view != null) {
                return view;
            }
            if (touch && (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) {
                break;
            }
        }
        throw new AssertionError("no view " + idOrText);
    }

    private static int flags(View window) {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
    }

    private int skip;

    private View find(View view, String idOrText) {
        if (!view.isShown()) {
            return null;
        }
        if ((idOrText.equals(idName(view)) || view instanceof TextView && idOrText.contentEquals(((TextView) view).getText())
                || view.getContentDescription() != null && idOrText.contentEquals(view.getContentDescription())) && skip-- == 0) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void tap(String idOrText) {
        finger();
        click(reach(idOrText), idOrText);
    }

    /** When the last tap, item or touch came: the phone's uptime, the real time. */
    private long lastTap;
    private long lastTapReal;

    /**
     * A person's finger comes some time after the one before: 0.65 s of the phone's time (the
     * app's screens drop a tap within 0.5 s of the one before, ClickUtils), and in the picture
     * selector, which reads the wall clock, 0.85 s of real time (it drops taps within 0.8 s).
     */
    private void finger() {
        pass(Math.max(0, lastTap + 650 - SystemClock.uptimeMillis()));
        Activity top = top();
        if (top != null && top.getClass().getName().startsWith("com.luck.")) {
            sleep(Math.max(0, lastTapReal + 850 - System.currentTimeMillis()));
        }
        lastTap = SystemClock.uptimeMillis();
        lastTapReal = System.currentTimeMillis();
    }

    private static void click(View view, String idOrText) {
        View clickable = view;
        while (clickable != null && !clickable.isClickable()) {
            clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
        }
        if (clickable == null) {
            throw new AssertionError(idOrText + " is not clickable");
        }
        if (!clickable.isEnabled()) {
            throw new AssertionError(idOrText + " is disabled");
        }
        clickable.performClick();
    }

    public void type(String id, String text) {
        View view = reach(id);
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            view = field((ViewGroup) view, view);
        }
        if (!(view instanceof EditText)) {
            throw new AssertionError(id + " is no text field");
        }
        // a wheel (NumberPicker) takes the typed value when its field loses the focus
        boolean wheel = view.getParent() instanceof android.widget.NumberPicker && view.requestFocus();
        ((EditText) view).setText(text);
        if (wheel) {
            view.clearFocus();
        }
    }

    /** A compound field's (e.g. a text field with a clear button) only text field, else none. */
    private static View field(ViewGroup group, View none) {
        View found = none;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View inner = child instanceof EditText ? child : child instanceof ViewGroup ? field((ViewGroup) child, null) : null;
            if (inner != null) {
                if (found != none) {
                    return none;
                }
                found = inner;
            }
        }
        return found;
    }

    /**
     * Taps row N of a list (the list named, or the one inside the view named): its item click, or
     * the row's own click when the list has none; with child, the view of that id or text in the row.
     */
    public void item(String id, int position) {
        item(id, position, null);
    }

    public void item(String id, int position, String child) {
        finger();
        AdapterView<?> list = adapterView(reach(id));
        if (list == null) {
            throw new AssertionError(id + " is no list");
        }
        Adapter adapter = list.getAdapter();
        if (position < 0 || position >= adapter.getCount()) {
            throw new AssertionError(id + " has " + adapter.getCount() + " rows");
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = adapter.getView(position, null, list);
        }
        if (child != null) {
            skip = 0;
            View view = find(row, child);
            if (view == null) {
                throw new AssertionError("row " + position + " of " + id + " has no " + child);
            }
            click(view, child);
        } else if (list.getOnItemClickListener() == null && row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, position, adapter.getItemId(position));
        }
    }

    private static AdapterView<?> adapterView(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = adapterView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap at x, y (pixels) inside the view, for views that read the touch itself. */
    public void touch(String idOrText, float x, float y) {
        finger();
        View view = reach(idOrText);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Back key: to the top-most window that takes focus (a dialog, not a tip that takes none), else to the activity. */
    public void back() {
        Activity top = top();
        if (top == null) {
            throw new AssertionError("no screen");
        }
        View window = null;
        for (View each : windows()) {
            window = (flags(each) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 ? each : window;
        }
        if (window != null && window != top.getWindow().getDecorView()) {
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    /** Texts of the screen: top activity, then each window's visible views, list rows included. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        Activity top = top();
        text.append("activity ").append(top == null ? "-" : background ? "- (home screen)" : top.getClass().getSimpleName()).append('\n');
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            View root = windows.get(i);
            text.append(top != null && root == top.getWindow().getDecorView() ? "screen:" : "window:").append('\n');
            describe(root, text, "  ");
        }
        return text.toString();
    }

    private void describe(View view, StringBuilder text, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        String label = label(view);
        boolean leaf = !(view instanceof ViewGroup) || view instanceof AdapterView;
        if (id != null || label != null || leaf && view.isClickable()) {
            text.append(indent).append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (label != null) {
                text.append(" \"").append(label).append('"');
            }
            if (view instanceof Checkable) {
                text.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
            }
            if (!view.isEnabled()) {
                text.append(" [disabled]");
            }
            text.append('\n');
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(adapter.getView(i, null, list), row);
                text.append(indent).append("  ").append(i).append(":").append(row).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), text, id != null || label != null ? indent + "  " : indent);
            }
        }
    }

    private static String label(View view) {
        if (view instanceof android.webkit.WebView) {
            return ((android.webkit.WebView) view).getUrl();
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                return textView.getText().toString().replace("\n", "\\n");
            }
            if (textView.getHint() != null) {
                return "(" + textView.getHint() + ")";
            }
        }
        return view.getContentDescription() == null ? null : view.getContentDescription().toString();
    }

    private static void texts(View view, StringBuilder row) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            row.append(" ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }

    // ---- outside the app ----

    /** An intent from outside the app (a notification, a link, the system) to a component. */
    /** The key under which start's extras carry the Intent's data (a link). */
    private static final String DATA = " data";

    public void start(String className, Map<String, Object> extras) throws Exception {
        String name = className.contains(".") ? className : component(className);
        Intent intent = new Intent().setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Map.Entry<String, Object> extra : extras.entrySet()) {
            Object value = extra.getValue();
            if (extra.getKey().equals(DATA)) {
                intent.setData(android.net.Uri.parse((String) value));
            } else if (value instanceof Integer) {
                intent.putExtra(extra.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(extra.getKey(), (Long) value);
            } else if (value instanceof Double) {
                intent.putExtra(extra.getKey(), (Double) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(extra.getKey(), (Boolean) value);
            } else {
                intent.putExtra(extra.getKey(), (String) value);
            }
        }
        Class<?> cls = Class.forName(name);
        if (Activity.class.isAssignableFrom(cls)) {
            app.startActivity(intent);
        } else if (Service.class.isAssignableFrom(cls)) {
            app.startService(intent);
        } else {
            app.sendBroadcast(intent);
        }
    }

    /** A manifest component by simple name. */
    private String component(String simpleName) throws Exception {
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        List<android.content.pm.ComponentInfo> all = new ArrayList<>();
        for (android.content.pm.ComponentInfo[] group : new android.content.pm.ComponentInfo[][]{info.activities, info.services, info.receivers}) {
            if (group != null) {
                all.addAll(java.util.Arrays.asList(group));
            }
        }
        for (android.content.pm.ComponentInfo component : all) {
            if (component.name.endsWith("." + simpleName)) {
                return component.name;
            }
        }
        throw new AssertionError("no component " + simpleName);
    }

    /**
     * Answers the oldest pending request to another app with the file, or cancels it (null); what
     * the answer starts on threads of the app's own (the album's picture compressed) ends before the phone goes on.
     */
    public void answer(File file) throws Exception {
        ownWork(() -> give(file));
    }

    private void give(File file) throws Exception {
        if (pending.isEmpty()) {
            throw new AssertionError("no request waits for an answer");
        }
        Object[] request = pending.remove(0);
        Intent intent = (Intent) request[0];
        Activity asker = (Activity) request[1];
        if (file == null) {
            shadowOf(asker).receiveResult(intent, Activity.RESULT_CANCELED, null);
            return;
        }
        if (!file.isFile()) {
            pending.add(0, request);
            throw new AssertionError("no file " + file);
        }
        Intent result = new Intent();
        Answerer answerer = ANSWERERS.get(intent.getAction());
        if (answerer != null) {
            answerer.answer(this, intent, file, result);
        } else if (intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null) {
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream stream = app.getContentResolver().openOutputStream(output)) {
                stream.write(Files.readAllBytes(file.toPath()));
            }
            result = null;
        } else {
            result.setData(Uri.fromFile(file));
        }
        shadowOf(asker).receiveResult(intent, Activity.RESULT_OK, result);
    }

    public void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(manager).setActiveNetworkInfo(info);
        // without a network the app's requests find no route (an unused local port refuses them)
        java.net.ProxySelector.setDefault(on ? DIRECT : new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new java.net.InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        });
    }

    private static final java.net.ProxySelector DIRECT = java.net.ProxySelector.getDefault();

    /** The power button: the screen goes off, or on again (and is unlocked). */
    public void power() {
        android.os.PowerManager power = (android.os.PowerManager) app.getSystemService(Context.POWER_SERVICE);
        boolean on = !power.isInteractive();
        shadowOf(power).setIsInteractive(on);
        app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        if (on) {
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        }
        out.println("→ screen " + (on ? "on" : "off"));
    }

    public void clipboard(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
    }

    static {
        command("screen", (phone, args) -> phone.out.print(phone.screen()));
        command("tap", (phone, args) -> phone.tap(args));
        command("type", (phone, args) -> {
            String[] parts = args.split("\\s+", 2);
            phone.type(parts[0], parts.length > 1 ? parts[1] : "");
        });
        command("item", (phone, args) -> {
            String[] parts = args.split("\\s+");
            phone.item(parts[0], Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : null);
        });
        command("touch", (phone, args) -> {
            String[] parts = args.split("\\s+");
            phone.touch(parts[0], Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
        });
        command("back", (phone, args) -> phone.back());
        command("home", (phone, args) -> phone.home());
        command("launch", (phone, args) -> phone.launch());
        command("start", (phone, args) -> {
            String[] parts = args.split("\\s+");
            Map<String, Object> extras = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                // a link (scheme://...) is the Intent's data
                if (parts[i].matches("[a-z][a-z0-9+.-]*://.*")) {
                    extras.put(DATA, parts[i]);
                    continue;
                }
                String[] kv = parts[i].split("=", 2);
                extras.put(kv[0].replaceFirst(":s$", ""), kv[0].endsWith(":s") ? kv[1] : value(kv[1]));
            }
            phone.start(parts[0], extras);
        });
        command("answer", (phone, args) -> phone.answer(args.equals("cancel") ? null : new File(args)));
        command("wait", (phone, args) -> {
            if (args.isEmpty()) {
                phone.pass(2000);
            } else {
                phone.pass(Math.round(Double.parseDouble(args) * 1000));
            }
        });
        command("shot", (phone, args) -> Screenshot.write(phone, new File(args)));
        // the device itself: its network, its position (see com.baidu.location.LocationClient), the clipboard
        command("net", (phone, args) -> phone.network(!args.equals("off")));
        command("gps", (phone, args) -> System.setProperty("device.location", args));
        command("clip", (phone, args) -> phone.clipboard(args));
        // the signing service's page in H5Activity's WebView: it navigates, or calls a bridge handler
        command("web", (phone, args) -> {
            com.belretra.esignsdk.h5.jsbridge.BridgeWebView web = phone.top().findViewById(com.belretra.esignsdk.R.id.webview);
            if (!web.getWebViewClient().shouldOverrideUrlLoading(web, args)) {
                web.loadUrl(args);
            }
        });
        // js NAME.METHOD [JSON array]: the page calls a method of a JavaScript interface the app added
        command("js", (phone, args) -> {
            String[] parts = args.split("\\s+", 2);
            if (parts[0].contains(".")) {
                phone.js(args);
                return;
            }
            com.belretra.esignsdk.h5.jsbridge.BridgeWebView web = phone.top().findViewById(com.belretra.esignsdk.R.id.webview);
            web.send(parts[0], parts.length > 1 ? parts[1] : "", null);
        });
        command("power", (phone, args) -> phone.power());
    }

    /** The page in the screen's WebView calls a method of a JavaScript interface the app added to it. */
    public void js(String args) throws Exception {
        String[] parts = args.split("\\s+", 2);
        String[] target = parts[0].split("\\.", 2);
        android.webkit.WebView web = null;
        for (View window : windows()) {
            web = web != null ? web : webView(window);
        }
        Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface(target[0]);
        if (bridge == null) {
            throw new AssertionError("no page with " + target[0]);
        }
        List<?> values = parts.length > 1 ? new com.google.gson.Gson().fromJson(parts[1], List.class) : new ArrayList<>();
        for (java.lang.reflect.Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(target[1]) && method.getParameterCount() == values.size()) {
                method.invoke(bridge, values.toArray());
                return;
            }
        }
        throw new AssertionError("no method " + parts[0]);
    }

    private static android.webkit.WebView webView(View view) {
        if (view instanceof android.webkit.WebView && view.isShown()) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A typed extra: whole numbers int (or long), decimals double, true/false boolean, else text. */
    static Object value(String text) {
        if (text.matches("-?\\d{1,9}")) {
            return Integer.parseInt(text);
        }
        if (text.matches("-?\\d+")) {
            return Long.parseLong(text);
        }
        if (text.matches("-?\\d+\\.\\d+")) {
            return Double.parseDouble(text);
        }
        if (text.equals("true") || text.equals("false")) {
            return Boolean.parseBoolean(text);
        }
        return text;
    }

    // ---- the user's answer to a permission request, and holding a view pressed (FEEDBACK) ----

    static {
        command("allow", (phone, args) -> phone.permissions(true));
        command("deny", (phone, args) -> phone.permissions(false));
        command("press", (phone, args) -> {
            String[] parts = args.split("\\s+");
            phone.press(parts[0], parts.length > 1 ? Double.parseDouble(parts[1]) : 1);
        });
    }

    /** Answers the app's latest permission request: all it asks granted, or all denied. */
    public void permissions(boolean allow) {
        Object[] request = null;
        for (int i = pending.size() - 1; i >= 0 && request == null; i--) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(((Intent) pending.get(i)[0]).getAction())) {
                request = pending.remove(i);
            }
        }
        if (request == null) {
            throw new AssertionError("no permission request");
        }
        Intent intent = (Intent) request[0];
        String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Robolectric records a permission request twice: the copy is the same question
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (pending.get(i)[1] == request[1] && intent.filterEquals((Intent) pending.get(i)[0])) {
                pending.remove(i);
            }
        }
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(app).grantPermissions(names);
        } else {
            shadowOf(app).denyPermissions(names);
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        out.println("→ " + (allow ? "allowed " : "denied ") + String.join(", ", names));
        shadowOf((Activity) request[1]).receiveResult(intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /**
     * Touches a view and lets go after some seconds of the phone's time; what letting go starts on
     * threads of the app's own (FEEDBACK: the recording is stopped and saved) ends before the phone goes on.
     */
    public void press(String idOrText, double seconds) throws Exception {
        View view = reach(idOrText);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        pass(Math.round(seconds * 1000));
        ownWork(() -> view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 1, 1, 0)));
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Runs the step and waits for the threads of the app's own (Thread-N) it started; run then settles what they posted. */
    private static void ownWork(Step step) throws Exception {
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        step.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().matches("Thread-\\d+")) {
                thread.join(5000);
            }
        }
    }
}
