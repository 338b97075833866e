// Stand-in for the Android device: boots the app under Robolectric against the game-server
// stand-in, launches MainActivity as the launcher does, keeps the activity stack, performs the
// steps given on the command line and prints each screen; the tests drive the app through it too.
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kingdom.strategy.alexander.activities.BaseActivity;
import kingdom.strategy.alexander.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class Device {

    /** One started activity: its controller and the request code its opener gave (-1 for none). */
    public static class Entry {
        public final ActivityController<? extends Activity> controller;
        public final int requestCode;
        final Activity requester;

        Entry(ActivityController<? extends Activity> controller, int requestCode, Activity requester) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.requester = requester;
        }
    }

    public final List<Entry> stack = new ArrayList<Entry>();
    public final List<Intent> outside = new ArrayList<Intent>();
    private ActivityController<? extends Activity> tab;
    private String tabTag;
    private Entry focused;
    public GameServer server;
    private final AtomicInteger pending = new AtomicInteger();

    /** Starts the server stand-in from the data file, points the app at it and launches MainActivity. */
    public Activity boot(String dataFile) {
        server = GameServer.start(dataFile);
        System.setProperty(BaseActivity.SERVER_SETTING, server.baseUrl());
        BaseActivity.getQueue(RuntimeEnvironment.getApplication()).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.decrementAndGet();
            }
        });
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        launch(launcher, -1, null);
        settle();
        return top();
    }

    public Activity launch(Intent intent, int requestCode) {
        return launch(intent, requestCode, top());
    }

    public Activity launch(Intent intent, int requestCode, Activity requester) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(new Entry(c, requestCode, requester));
            c.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The screen that shows: the current tab's activity when a tab host is on top, else the top activity. */
    public Activity current() {
        return tab != null && tab.get().getParent() == top() ? tab.get() : top();
    }

    /** Runs the main looper until the server's replies are in and handled, then follows starts and finishes. */
    public void settle() {
        long quietSince = -1;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (follow()) {
                quietSince = -1;
                continue;
            }
            if (pending.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = -1;
            } else if (quietSince < 0) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 150) {
                // Unlike a device, which gives window focus as soon as a window shows, focus moves
                // here only after the looper has been idle, with no request pending, for over 150
                // ms.
                if (!focus()) {
                    return;
                }
                quietSince = -1;
            }
            SystemClock.sleep(10);
        }
    }

    /** As a device does, gives window focus to the screen that settled on top and takes it from the one it covers. */
    private boolean focus() {
        Entry on = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (on == focused) {
            return false;
        }
        if (focused != null && stack.contains(focused)) {
            focused.controller.windowFocusChanged(false);
        }
        focused = on;
        if (on != null) {
            on.controller.windowFocusChanged(true);
        }
        return true;
    }

    /** Opens what the top activity started, and closes finished activities, handing their result back. */
    private boolean follow() {
        Activity top = top();
        if (top == null) {
            return false;
        }
        if (top instanceof TabActivity && !top.isFinishing()) {
            String tag = ((TabActivity) top).getTabHost().getCurrentTabTag();
            if (tag != null && (tab == null || tab.get().getParent() != top || !tag.equals(tabTag))) {
                openTab((TabActivity) top, tag);
                return true;
            }
        }
        Activity from = current();
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        if (next == null && from != top) {
            next = shadowOf(top).getNextStartedActivityForResult();
            from = top;
        }
        if (next != null) {
            ComponentName component = next.intent.getComponent();
            if (component != null && component.getPackageName().equals(top.getPackageName())) {
                // Unlike Android, which pauses the opener, starts the new activity and stops the
                // opener only once the new one shows, here the opener is paused and stopped before
                // the new one is created.
                stack.get(stack.size() - 1).controller.pause().stop();
                launch(next.intent, next.requestCode, from);
            } else {
                // An intent for another package is only recorded in outside and printed later;
                // nothing is started, where a device would open the other app.
                outside.add(next.intent);
            }
            return true;
        }
        if (top.isFinishing()) {
            Entry done = stack.remove(stack.size() - 1);
            ShadowActivity shadow = shadowOf(top);
            int code = shadow.getResultCode();
            Intent data = shadow.getResultIntent();
            // Unlike Android, which resumes the activity below before stopping and destroying the
            // finished one, here the finished one is destroyed first; its result is handed back
            // only if a request code of 0 or more was given.
            done.controller.pause().stop().destroy();
            if (!stack.isEmpty()) {
                if (done.requestCode >= 0 && done.requester != null) {
                    shadowOf(done.requester).receiveResult(done.controller.getIntent(), code, data);
                }
                if (!top().isFinishing()) {
                    stack.get(stack.size() - 1).controller.restart().resume();
                }
            }
            return true;
        }
        return false;
    }

    /** Robolectric's TabHost hosts no content: the current tab's activity is started here as a child of the host. */
    private void openTab(TabActivity host, String tag) {
        if (tab != null) {
            tab.pause().stop().destroy();
        }
        Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            tab = Robolectric.buildActivity(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(tab.get()).setParent(host);
        tabTag = tag;
        tab.setup();
    }

    public View view(String idName) {
        Activity a = current();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = id == 0 ? null : a.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getSimpleName());
        }
        return v;
    }

    public void click(String idName) {
        view(idName).performClick();
        settle();
    }

    public void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
        settle();
    }

    /** Taps the screen that shows at x and y percent of its width and height. */
    public void tap(double xPercent, double yPercent) {
        Activity a = current();
        View root = a.getWindow().getDecorView();
        float x = (float) (root.getWidth() * xPercent / 100), y = (float) (root.getHeight() * yPercent / 100);
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    public void menu(String idName) {
        Activity a = top();
        shadowOf(a).clickMenuItem(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
        settle();
    }

    /** Lets the given seconds pass on the timers, running what they post. */
    public void waitSeconds(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        settle();
    }

    /** The texts that the screen shows, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<String>();
        if (current() != top()) {
            collect(top().getWindow().getDecorView(), out);
        }
        collect(current().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public void print(String step) {
        Activity a = top();
        System.out.println("== " + step + " -> " + (a == null ? "(closed)" : a.getClass().getSimpleName()
                + (current() != a ? " / " + current().getClass().getSimpleName() : "")));
        if (a != null) {
            System.out.println("   " + String.join(" | ", texts()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            List<String> t = new ArrayList<String>();
            collect(d.getWindow().getDecorView(), t);
            System.out.println("   dialog: " + String.join(" | ", t));
        }
        for (Intent i : outside) {
            System.out.println("   opened outside the app: " + i.getData());
        }
        outside.clear();
    }

    public void screenshot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Performs one step: click:ID, type:ID=TEXT, tap:X,Y (percent), back, menu:ID, wait:SECONDS, tab:TAG. */
    public void step(String step) {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (step.contains(":") ? step.substring(0, step.indexOf(':')) : step) {
            case "click": click(arg); break;
            case "type": type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
            case "tap": tap(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1])); break;
            case "back": back(); break;
            case "menu": menu(arg); break;
            case "wait": waitSeconds(Double.parseDouble(arg)); break;
            case "tab": ((TabActivity) top()).getTabHost().setCurrentTabByTag(arg); settle(); break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The start command's entry: system properties steps, world (the data file) and screenshot. */
    @Test
    public void start() throws Exception {
        boot(System.getProperty("world", "stubs/server/world.json"));
        print("start");
        String steps = System.getProperty("steps", "").trim();
        for (String s : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            try {
                step(s);
            } catch (RuntimeException e) {
                System.out.println("   step failed: " + e);
            }
            print(s);
            if (top() == null) {
                break;
            }
        }
        if (top() != null) {
            String file = System.getProperty("screenshot", "screenshot.png");
            screenshot(file);
            System.out.println("screenshot saved to " + file);
        }
    }
}
