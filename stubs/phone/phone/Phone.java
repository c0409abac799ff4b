// The start command: Robolectric is the app's host and only runs inside JUnit, so this JUnit class plays the
// phone's part. It sets the phone up (Wi-Fi connected, Bluetooth on, external storage mounted, the stand-ins of
// this folder running), launches com.dravovex.KEFMUO.MainActivity, and does the activity manager's part: each
// activity and service the app starts is created and driven through its lifecycle (Robolectric only records
// them), the permission request is answered, the loopers are idled. Then it runs the script named by
// -Dphone.script, one command a line, and prints after each command what the screen shows.
//   mvn -B -q test -Dtest=Phone -Dphone.script=stubs/phone/start.txt -Dsurefire.failIfNoSpecifiedTests=false
// Commands: tap ID | tapText TEXT | longTap ID|TEXT | drag ID|TEXT | type ID TEXT | back | wait MS | allow | deny | shot FILE.png
//           | speaker on|off | speaker a2dp on|off | notification ID (a button of the app's notification) | call ring
//           (lines starting with # are comments)
// Tests use the same class: new Phone().boot(), then command(...), then shutdown().
package phone;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    private static final String LAUNCHER = "com.dravovex.KEFMUO.MainActivity";
    /** Install-time permissions that the phone grants with the app (the storage permission is asked at run time). */
    private static final String[] INSTALL_PERMISSIONS = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
            Manifest.permission.WAKE_LOCK, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public Application app;
    public Speaker speaker;
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /** The implicit intents the app sent to other apps (system settings, browser, home). */
    public final List<Intent> systemIntents = new ArrayList<>();
    private int startId;
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    private SecurityManager previousSecurityManager;

    /** Set when the app called System.exit: the phone stops there, the JVM goes on. */
    public static volatile boolean exited;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("phone.script");
        if (script == null) {
            return;
        }
        try {
            boot();
            print("start");
            for (String line : Files.readAllLines(Paths.get(script))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                command(line);
                print(line);
                if (exited) {
                    System.out.println("(the app exited)");
                    break;
                }
            }
        } finally {
            shutdown();
        }
    }

    /** Sets the phone up and launches the app. The speaker starts bonded with its A2DP connected. */
    public Phone boot() throws IOException {
        exited = false;
        previousSecurityManager = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(INSTALL_PERMISSIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MimeTypeMap mimeTypes = MimeTypeMap.getSingleton();
        shadowOf(mimeTypes).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
        shadowOf(mimeTypes).addExtensionMimeTypeMapping("wav", "audio/x-wav");
        shadowOf(mimeTypes).addExtensionMimeTypeMapping("wma", "audio/x-ms-wma");
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        wifiManager.setWifiEnabled(true);
        // The access points a scan finds (SSID, BSSID, dBm, MHz); the phone is joined to the first.
        List<ScanResult> air = new ArrayList<>();
        for (String[] ap : new String[][] {{"HomeNet", "02:00:00:00:00:01", "-48", "2437"},
                {"Cafe", "02:00:00:00:00:02", "-71", "2412"}, {"Neighbour", "02:00:00:00:00:03", "-80", "2437"},
                {"Office-5G", "02:00:00:00:00:04", "-66", "5180"}}) {
            ScanResult network = new ScanResult();
            network.SSID = ap[0];
            network.BSSID = ap[1];
            network.level = Integer.parseInt(ap[2]);
            network.frequency = Integer.parseInt(ap[3]);
            air.add(network);
        }
        shadowOf(wifiManager).setScanResults(air);
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("HomeNet");
        shadowOf(joined).setBSSID("02:00:00:00:00:01");
        shadowOf(joined).setInetAddress(InetAddress.getByName("192.168.1.23"));
        joined.setRssi(-48);
        joined.setLinkSpeed(72);
        shadowOf(wifiManager).setConnectionInfo(joined);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        speaker = new Speaker(app, true);
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        Internet.start();
        MailServer.start(app);
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, LAUNCHER)));
        settle(300);
        return this;
    }

    /** The app's process ends (as Android ends it after a crash) and the launcher starts the app again: its
     *  activities, services and receivers are gone, its files stay (its static fields stay too: one JVM). */
    public void restart() {
        shadowOf(app).clearRegisteredReceivers();
        activities.clear();
        services.clear();
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, LAUNCHER)));
        settle(300);
    }

    public void shutdown() {
        if (speaker != null) {
            speaker.spp.stop();
        }
        System.setSecurityManager(previousSecurityManager);
    }

    /** Runs one script command. */
    public void command(String line) throws IOException {
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap":
                touch(viewById(arg), false);
                break;
            case "tapText":
                touch(viewByText(arg), false);
                break;
            case "longTap":
                View v = findView(arg);
                touch(v != null ? v : viewByText(arg), true);
                break;
            case "drag":
                View row = findView(arg);
                drag(row != null ? row : viewByText(arg));
                break;
            case "type": {
                String[] idText = arg.split("\\s+", 2);
                View box = viewById(idText[0]); // an EditText, or a search field holding one
                ((EditText) (box instanceof EditText ? box : find(box, x -> x instanceof EditText)))
                        .setText(idText.length > 1 ? idText[1] : "");
                break;
            }
            case "back":
                back();
                break;
            case "wait":
                settle(Integer.parseInt(arg));
                return;
            case "allow":
            case "deny":
                answerPermission(words[0].equals("allow"));
                break;
            case "shot":
                shot(arg);
                break;
            case "notification": { // a finger on a button of the app's notification, drawn as the shade draws it
                View button = notificationView().findViewById(
                        app.getResources().getIdentifier(arg, "id", app.getPackageName()));
                if (button == null || button.getVisibility() != View.VISIBLE) {
                    throw new IllegalArgumentException("no visible notification button " + arg);
                }
                button.performClick();
                break;
            }
            case "call": // the phone rings: the telephony state changes and the system says so to whoever may hear
                shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
                app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                        .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING),
                        Manifest.permission.READ_PHONE_STATE);
                break;
            case "speaker":
                if (arg.equals("on") || arg.equals("off")) {
                    speaker.setPower(arg.equals("on"));
                } else if (arg.equals("a2dp on") || arg.equals("a2dp off")) {
                    speaker.setA2dp(arg.endsWith("on"));
                } else {
                    throw new IllegalArgumentException("speaker " + arg);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + line);
        }
        settle(300);
    }

    /** Lets time pass, in real and in the loopers' time alike, doing the activity manager's part meanwhile. */
    public void settle(int millis) {
        if (exited) {
            return; // the app's process has ended: nothing of it runs any more
        }
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            try {
                long now = System.currentTimeMillis(); // the loopers' time keeps up with the work done meanwhile
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
                drive();
                drawFrame();
            } catch (ExitTrap.Exit e) {
                return;
            } catch (RuntimeException e) {
                // it escaped the app's main looper: as on Android, the thread's uncaught-exception handler gets it
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                throw e;
            }
        } while (!exited && System.currentTimeMillis() < end);
    }

    /**
     * The screen draws the top window when it changed. Robolectric never draws by itself, and drawing is what
     * moves a scroll along (a ViewPager turning its page) and runs a view's animation.
     */
    private void drawFrame() {
        View root = topActivity() == null ? null : topActivity().getWindow().getDecorView();
        if (root == null || !root.isDirty() || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Picture frame = new Picture(); // recorded, not rasterized: what drawing does to the views, at less cost
        drawNow(root, frame.beginRecording(root.getWidth(), root.getHeight()));
        frame.endRecording();
    }

    /**
     * Draws a window's view tree as the window's own draw (which Robolectric never runs) would: at this moment's
     * drawing time, so that a view's animation stands where it is now.
     */
    private static void drawNow(View root, Canvas canvas) {
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                SystemClock.uptimeMillis());
        root.draw(canvas);
    }

    /** Starts and stops what the app asked for since the last call, and ends the activities that finished. */
    private void drive() {
        speaker.tick();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            // Destroyed even while the app holds a binding to it; Android keeps a bound service
            // alive until it is unbound.
            ServiceController<? extends Service> service = services.remove(intent.getComponent());
            if (service != null) {
                service.destroy();
            }
        }
        for (Map.Entry<ComponentName, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                services.remove(e.getKey());
                e.getValue().destroy();
            }
        }
        List<Intent> asked = new ArrayList<>();
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            asked.add(0, intent); // Robolectric hands the newest first; the phone starts them in the order asked
        }
        for (Intent a : asked) {
            startActivity(a);
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                boolean wasTop = c == top();
                activities.remove(c);
                if (wasTop) {
                    c.pause().stop().destroy();
                    if (top() != null) {
                        top().restart().resume();
                    }
                } else {
                    c.destroy();
                }
            }
        }
    }

    private void startActivity(Intent intent) {
        if (intent.getComponent() == null) {
            systemIntents.add(intent);
            // Implicit intents are only recorded and printed; Android would resolve them and start
            // another app's activity.
            System.out.println("(to the system: " + intent.getAction()
                    + (intent.getData() != null ? " " + intent.getData() : "") + ")");
            return;
        }
        Class<? extends Activity> type = classOf(intent.getComponent(), Activity.class);
        ActivityController<? extends Activity> below = top();
        if (below != null) {
            below.pause();
        }
        // Every started activity is pushed as a new instance: launch modes and flags such as
        // FLAG_ACTIVITY_CLEAR_TOP are not applied, as Android applies them.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        activities.add(c);
        c.setup();
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }

    private void startService(Intent intent) {
        if (!intent.getComponent().getPackageName().equals(app.getPackageName())) {
            return; // a system service, such as the A2DP service the app binds
        }
        ServiceController<? extends Service> service = services.get(intent.getComponent());
        if (service == null) {
            service = Robolectric.buildService(classOf(intent.getComponent(), Service.class), intent);
            services.put(intent.getComponent(), service);
            service.create();
        }
        // The start id counts across all services here; Android numbers each service's starts on
        // its own, from 1.
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private static <T> Class<? extends T> classOf(ComponentName component, Class<T> base) {
        try {
            return Class.forName(component.getClassName()).asSubclass(base);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no such component: " + component, e);
        }
    }

    public ActivityController<? extends Activity> top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity topActivity() {
        return top() == null ? null : top().get();
    }

    public List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !shown.contains(d)) { // a dialog shown again is listed once
                shown.add(d);
            }
        }
        return shown;
    }

    /** The window a person sees on top: the newest open dialog, else the top activity's. */
    public View screen() {
        List<Dialog> shown = dialogs();
        if (!shown.isEmpty()) {
            return shown.get(shown.size() - 1).getWindow().getDecorView();
        }
        return topActivity().getWindow().getDecorView();
    }

    /** The Back key, pressed and released on the window on top, as the phone delivers it. */
    private void back() {
        View window = screen();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void answerPermission(boolean allow) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            if (request != null && !answered.contains(request)) {
                answered.add(request);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (allow) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                return;
            }
        }
        throw new IllegalStateException("no permission request is open");
    }

    // ---- finding and touching views ----

    public View viewById(String idName) {
        View v = findView(idName);
        if (v == null) {
            throw new IllegalArgumentException("no visible view with id " + idName);
        }
        return v;
    }

    private View findView(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        int wanted = id;
        return id == 0 ? null : find(screen(), v -> v.getId() == wanted);
    }

    public View viewByText(String text) {
        View v = find(screen(), x -> x instanceof TextView && text.equals(String.valueOf(((TextView) x).getText())));
        if (v == null) {
            throw new IllegalArgumentException("no visible view with text \"" + text + "\"");
        }
        return v;
    }

    private interface Match {
        boolean test(View v);
    }

    private static View find(View v, Match match) {
        if (!v.isShown()) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        if (v instanceof MenuDrawer && ((MenuDrawer) v).getDrawerState() == MenuDrawer.STATE_CLOSED) {
            return find(((MenuDrawer) v).getContentContainer(), match); // a closed side menu is out of reach
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger on the view: a list row is clicked through its list, anything else gets the touch events. */
    private void touch(View target, boolean longPress) {
        for (View v = target; v != null; ) {
            ViewParent parent = v.getParent();
            if (longPress ? v.isLongClickable() : v.isClickable()) {
                if (longPress) {
                    v.performLongClick();
                } else {
                    fingerOn(v);
                }
                return;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                long id = list.getItemIdAtPosition(position);
                if (longPress) {
                    if (list.getOnItemLongClickListener() != null) {
                        list.getOnItemLongClickListener().onItemLongClick(list, v, position, id);
                    }
                } else {
                    list.performItemClick(v, position, id);
                }
                return;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        fingerOnParent(target);
    }

    /** A finger where the view shows, given to its parent, so the touch reaches whatever lies under it there. */
    private static void fingerOnParent(View target) {
        if (!(target.getParent() instanceof ViewGroup)) {
            fingerOn(target);
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        long now = SystemClock.uptimeMillis();
        float x = target.getLeft() - parent.getScrollX() + target.getWidth() / 2f;
        float y = target.getTop() - parent.getScrollY() + target.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, action == MotionEvent.ACTION_UP ? now + 50 : now, action, x, y, 0);
            parent.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** A finger drags upward across the list that holds the view, starting on the view. */
    private static void drag(View v) {
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        for (; !(v instanceof AbsListView) && v.getParent() instanceof View; v = (View) v.getParent()) {
            x += v.getLeft() - ((View) v.getParent()).getScrollX();
            y += v.getTop() - ((View) v.getParent()).getScrollY();
        }
        long now = SystemClock.uptimeMillis();
        for (int step = 0; step <= 5; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(now, now + step * 20L, action, x, y - step * 20, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static void fingerOn(View v) {
        long now = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        // Both events are dispatched at once, unlike a real finger: the 50 ms lies only in their
        // timestamps, so no tap or long-press timeout passes on the looper.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    // ---- what the screen shows ----

    public void print(String after) {
        StringBuilder out = new StringBuilder("== ").append(after).append('\n');
        if (exited) {
            System.out.print(out.append("app: exited\n"));
            return;
        }
        StringBuilder stack = new StringBuilder();
        for (ActivityController<? extends Activity> c : activities) {
            stack.append(stack.length() == 0 ? "" : " > ").append(c.get().getClass().getSimpleName());
        }
        out.append("activity: ").append(topActivity() == null ? "-" : topActivity().getClass().getSimpleName())
                .append("   (stack: ").append(stack).append(")\n");
        for (Dialog d : dialogs()) {
            out.append("dialog: ").append(d.getClass().getSimpleName()).append('\n');
        }
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            CharSequence title = n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
            List<String> shade = new ArrayList<>();
            if (title == null && n.getNotification().contentView != null) {
                texts(notificationView(), shade);
            }
            out.append("notification: ").append(n.getId()).append(title != null ? " " + title : "")
                    .append(shade.isEmpty() ? "" : " \"" + String.join(" | ", shade) + "\"").append('\n');
        }
        if (topActivity() != null) {
            describe(screen(), out, "  ");
        }
        System.out.print(out);
    }

    /** One line a view: its id name, type and text; a small group with an id is one line with its texts. */
    private void describe(View v, StringBuilder out, String indent) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof MenuDrawer && ((MenuDrawer) v).getDrawerState() == MenuDrawer.STATE_CLOSED) {
            describe(((MenuDrawer) v).getContentContainer(), out, indent);
            return;
        }
        String id = null;
        if (v.getId() != View.NO_ID && v.getId() != android.R.id.content) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "#" + Integer.toHexString(v.getId());
            }
        }
        if (id != null && id.startsWith("md__")) {
            id = null;
        }
        List<String> texts = new ArrayList<>();
        texts(v, texts);
        boolean group = v instanceof ViewGroup;
        boolean oneLine = !group || (id != null && !(v instanceof AdapterView) && !(v instanceof ViewPager) && !texts.isEmpty() && texts.size() <= 3);
        if ((oneLine && (id != null || !texts.isEmpty())) || (group && id != null)) {
            out.append(indent).append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (oneLine && !texts.isEmpty()) {
                out.append(" \"").append(String.join(" | ", texts)).append('"');
            }
            out.append('\n');
            indent += "  ";
        }
        if (!oneLine) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), out, indent);
            }
        }
    }

    /** The app's notification as the shade shows it: its custom view applied. */
    public View notificationView() {
        StatusBarNotification[] shown = app.getSystemService(NotificationManager.class).getActiveNotifications();
        return shown[shown.length - 1].getNotification().contentView.apply(app, null);
    }

    private static void texts(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) { // the caller starts on a shown view
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString().replace("\n", "\\n"));
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), texts);
            }
        }
    }

    /** Draws the top activity's window, and the open dialogs over it, into a PNG file. */
    public void shot(String file) throws IOException {
        View root = topActivity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawNow(root, canvas);
        for (Dialog d : dialogs()) {
            View dv = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            drawNow(dv, canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(shot: " + file + ")");
    }

    /** Stops the app's System.exit without ending the JVM, and plays an unrooted phone. */
    private static class ExitTrap extends SecurityManager {
        static class Exit extends Error {
            Exit() {
                super("the app called System.exit");
            }
        }

        /**
         * Allows everything, where SecurityManager's own check would ask AccessController; only
         * exec and exit are watched.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        /** This phone is not rooted: it has no su to run. */
        @Override
        public void checkExec(String cmd) {
            // Only the bare command "su" is refused, and with a SecurityException; on an unrooted
            // Android, running su fails with an IOException.
            if (cmd.equals("su")) {
                throw new SecurityException("su: not found");
            }
        }

        @Override
        public void checkExit(int status) {
            // On Android the process would end here; instead the Error unwinds the caller, and
            // exited makes settle and print treat the app as gone.
            exited = true;
            throw new Exit();
        }
    }
}
