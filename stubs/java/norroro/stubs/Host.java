// The device and its user for the start commands: a host driver that stands in for an Android
// phone or TV. It starts the stand-in API server, launches the app's launcher activity on
// Robolectric, takes lines from standard input and prints the visible screen after each line.
package norroro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage: Host phone|tv [--no-play-services] [--manufacturer NAME] [--phone-form]. Input lines:
 * type ID TEXT, click ID [POSITION], menu ID, key NAME, back, result ok|canceled, wait MS, show, launch,
 * png FILE, quit. ID is a resource id name; dialog buttons are button1 (positive) and button2.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
    private static final String APP_PACKAGE = "com.norroro.android";
    /** The device's VPN consent screen, which VpnService.prepare asks for until consent is given. */
    private static final Intent VPN_CONSENT = new Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog");

    public static void main(String[] args) {
        String mode = "phone";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--no-play-services": System.setProperty("host.playServices", "false"); break;
                case "--manufacturer": System.setProperty("host.manufacturer", args[++i]); break;
                case "--phone-form": System.setProperty("host.phoneForm", "true"); break;
                default: mode = args[i];
            }
        }
        System.setProperty("host.mode", mode);
        ApiServer server = ApiServer.start(0);
        System.setProperty("norroro.api.url", server.baseUrl());
        Result result = new JUnitCore().run(Host.class);
        result.getFailures().forEach(f -> System.out.println("host failed: " + f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Intent pendingExternal;
    private Application app;

    @Test
    public void drive() throws Exception {
        boolean tv = "tv".equals(System.getProperty("host.mode"));
        if (tv && System.getProperty("host.phoneForm") == null) RuntimeEnvironment.setQualifiers("+w960dp-h540dp-land-television");
        ShadowPlayServices.present = !"false".equals(System.getProperty("host.playServices"));
        ShadowVpnService.setPrepareResult(VPN_CONSENT); // no VPN consent yet
        ShadowBuild.setManufacturer(System.getProperty("host.manufacturer", "Google"));
        app = RuntimeEnvironment.getApplication();
        launch(new Intent().setClassName(app, APP_PACKAGE + (tv ? ".tv" : ".phone") + ".SplashActivity"));
        settle(300);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] w = line.split(" ", 3);
            try {
                if (w[0].equals("quit")) break;
                run(w);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle(300);
            show();
        }
        for (ServiceController<? extends Service> s : services.values()) s.destroy();
    }

    private void run(String[] w) throws Exception {
        switch (w[0]) {
            case "type": {
                TextView v = (TextView) find(w[1]);
                v.setText(w.length > 2 ? w[2] : "");
                break;
            }
            case "click": {
                View v = find(w[1]);
                if (v == null) {
                    if (!shadowOf(top()).clickMenuItem(id(w[1]))) throw new IllegalArgumentException("no view " + w[1]);
                } else if (v instanceof AdapterView && w.length > 2) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    int pos = Integer.parseInt(w[2]);
                    list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
                } else {
                    v.requestFocus();
                    v.setPressed(true); // a tap: the view is pressed while its click runs
                    v.performClick();
                    v.setPressed(false);
                }
                break;
            }
            case "menu":
                shadowOf(top()).clickMenuItem(id(w[1]));
                break;
            case "key": {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            }
            case "back": {
                Dialog d = dialog();
                if (d != null) d.onBackPressed(); else top().onBackPressed();
                break;
            }
            case "result": {
                boolean ok = w[1].equals("ok");
                if (ok && pendingExternal != null && pendingExternal.filterEquals(VPN_CONSENT)) {
                    ShadowVpnService.setPrepareResult(null); // the user granted VPN consent; it stays granted
                }
                ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
                c.pause(); // the screen outside the app covered this one; it resumes with the answer
                // The outside screen's answer always carries null data here, unlike a device,
                // where the answering activity can return an Intent with extras.
                shadowOf(top()).receiveResult(pendingExternal, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                c.resume();
                pendingExternal = null;
                break;
            }
            case "wait":
                settle(Long.parseLong(w[1]));
                break;
            case "show":
                break;
            case "launch": // the user taps the app's icon again
                launch(new Intent().setClassName(app, APP_PACKAGE + ("tv".equals(System.getProperty("host.mode")) ? ".tv" : ".phone") + ".SplashActivity"));
                break;
            case "png":
                png(w[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    private View find(String name) {
        int id = id(name);
        Dialog d = dialog();
        View v = d != null ? d.getWindow().getDecorView().findViewById(id) : null;
        return v != null ? v : top().getWindow().getDecorView().findViewById(id);
    }

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity: the app has left the screen");
        return stack.get(stack.size() - 1).get();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
        if (!stack.isEmpty()) stack.get(stack.size() - 1).stop();
        // Of all launch flags, only FLAG_ACTIVITY_CLEAR_TASK is honoured here. Android also acts
        // on flags such as FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP, and on manifest
        // launch modes, but here every launch of an app activity pushes a new instance on the
        // stack.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) c.destroy();
            stack.clear();
        }
        stack.add(next);
    }

    /** Runs the main looper for about ms of real time, starting activities and services as asked. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            // Robolectric's main-looper clock moves only in these 20 ms steps. While the host
            // waits for the next input line, no time passes for the app, unlike a device, where
            // delayed messages and timers keep running in the meantime.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean changed = true;
            while (changed) {
                changed = false;
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    changed = true;
                    if (next.getComponent() != null && next.getComponent().getClassName().startsWith(APP_PACKAGE)) {
                        launch(next);
                    } else {
                        // An activity outside the app is never started here; it only becomes the
                        // pending screen. A second outside launch before a "result" command
                        // replaces the first, so only the later one can receive an answer.
                        pendingExternal = next;
                        System.out.println("-> outside the app: " + next);
                    }
                }
                Intent svc = shadowOf(app).getNextStartedService();
                if (svc != null) {
                    changed = true;
                    String name = svc.getComponent().getClassName();
                    ServiceController<? extends Service> s = services.get(name);
                    if (s == null) {
                        s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), svc).create();
                        services.put(name, s);
                    }
                    // The start id is always 1 here, whereas Android gives each start request to a
                    // service an increasing id. Code that calls stopSelf with a start id cannot
                    // tell one start from another.
                    s.withIntent(svc).startCommand(0, 1);
                }
                Intent stopped = shadowOf(app).getNextStoppedService();
                for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
                    boolean bySelf = shadowOf(e.getValue().get()).isStoppedBySelf();
                    if (bySelf || (stopped != null && e.getKey().equals(stopped.getComponent().getClassName()))) {
                        services.remove(e.getKey()).destroy();
                        changed = true;
                    }
                }
                if (!stack.isEmpty() && top().isFinishing()) {
                    changed = true;
                    ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                    done.pause().stop().destroy();
                    if (!stack.isEmpty()) {
                        try { // hands the finished screen's result to the one that started it for a result
                            // The result reaches the uncovered activity before restart().resume(),
                            // so its onActivityResult runs while it is still stopped. On Android,
                            // onActivityResult comes after onRestart and onStart, just before
                            // onResume.
                            shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                        } catch (RuntimeException notForResult) {
                        }
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
                for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                    if (c.get().isFinishing()) {
                        stack.remove(c);
                        c.destroy();
                    }
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private void show() {
        if (stack.isEmpty()) {
            System.out.println("== home screen (the app is closed)");
            return;
        }
        Activity a = top();
        System.out.println("== " + a.getClass().getName().replace(APP_PACKAGE + ".", "") + ": " + a.getTitle());
        Menu menu = shadowOf(a).getOptionsMenu();
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) System.out.println("  menu [" + name(menu.getItem(i).getItemId()) + "] " + menu.getItem(i).getTitle());
            }
        }
        dump(a.getWindow().getDecorView(), "  ");
        Dialog d = dialog();
        if (d != null) {
            System.out.println("  -- dialog --");
            dump(d.getWindow().getDecorView(), "  | ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private String name(int id) {
        try {
            return id == View.NO_ID ? "" : app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = name(v.getId());
        String tag = id.isEmpty() ? "" : "[" + id + "] ";
        if (v instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) v);
            Object page = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                    : web.getLastLoadData() != null ? web.getLastLoadData().data : web.getLastLoadedUrl();
            System.out.println(indent + tag + "web: " + page);
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (v instanceof EditText && text.isEmpty()) text = "(" + t.getHint() + ")";
            if (v instanceof CompoundButton) text += ((CompoundButton) v).isChecked() ? " [on]" : " [off]";
            if (!text.isEmpty() || !id.isEmpty()) System.out.println(indent + tag + text.replace("\n", " / ") + (v.isEnabled() ? "" : " (disabled)"));
        } else if (v instanceof ProgressBar && !id.isEmpty()) {
            System.out.println(indent + tag + "(busy)");
        } else if (v instanceof ImageView && !id.isEmpty()) {
            android.graphics.drawable.Drawable d = ((ImageView) v).getDrawable();
            int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
            System.out.println(indent + tag + (d == null ? "(no image)" : res > 0 ? "(image " + name(res) + ")" : "(image)"));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            if (!id.isEmpty() && g instanceof AdapterView) System.out.println(indent + tag + "list:");
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), g instanceof AdapterView ? indent + "  " : indent);
        }
    }

    private void png(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        root.draw(c);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            c.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
