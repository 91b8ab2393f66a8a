/*
 * Hosts the app under Robolectric and plays both the JS side and the user. It keeps its own stack
 * of launched activities: each activity an app activity starts becomes a built ActivityController
 * on top, each finish is unwound and its result delivered to the caller. Intents for classes
 * outside the app are only recorded in opened for pick to answer. call, sdk, tap and the other
 * steps act, then waitFor pumps the main looper until a condition holds. pump is where started
 * activities are launched, finished ones removed and late promises reported. Every answer,
 * callback, post reply and start result is parsed into last, which tests read and expand turns
 * into ${last.FIELD}.
 */
package cn.org.bjca.wcert.ywq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.org.bjca.checkserver.CheckServer;
import cn.org.bjca.cloudsign.CloudSignServer;
import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.YWXListener;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.storage.ReactDatabaseSupplier;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import cn.org.bjca.mssp.MsspServer;
import cn.org.bjca.signet.component.core.contract.SignetCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hosts the app as Android would under Robolectric and plays the JS side of React Native: launches
 * MainActivity (the manifest's MainApplication is already created), calls @ReactMethods of the
 * React context that MainApplication built, starts the activities the app starts and hands their
 * results back, and prints promise values and events sent to JS. Used by AppStart and the tests.
 */
public class AppRunner {
    /**
     * Upper bound, in milliseconds, of the waits in call, tap, back, page, pick and start.
     */
    public static final long STEP_TIMEOUT_MS = 10000;
    private static final Gson GSON = new Gson();

    /**
     * One check server for the JVM, shared by every AppRunner.
     */
    private static CheckServer sCheck;
    public final MainApplication app;
    /** The check server stand-in (crash logs), ${CHECK}: the HTTP proxy, so EnvUrl's http:// addresses reach it. */
    public final CheckServer check = checkServer();
    public final ReactApplicationContext react;
    /**
     * Names expand replaces in ${NAME}: the servers' base URLs, plus any added by serve or let.
     */
    public final Map<String, String> servers = new LinkedHashMap<>();
    /**
     * Each JS call the native side makes, as "module.method arg0 arg1", in the order made.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Intents for screens outside the app, recorded instead of launched.
     */
    public final List<Intent> opened = new ArrayList<>();
    /**
     * The value recorded last by any answer, callback, post or start result; maps and lists come
     * from parse.
     */
    public Object last;
    /** Set once the app's process was killed. */
    public boolean killed;
    private final PrintStream out;
    /**
     * Launched activities bottom first; top() is the last entry.
     */
    private final List<Launched> stack = new ArrayList<>();
    /**
     * The permission request tap already answered, so a second Allow or Deny does not answer it
     * again.
     */
    private ShadowActivity.PermissionsRequest mAnswered;
    /**
     * URL whose onPageFinished page() already called.
     */
    private String loadedPage = "";
    /**
     * Promises still open when call returned; pump reports each once it settles.
     */
    private final List<Answer> pending = new ArrayList<>();
    private Activity mPickCaller;
    /**
     * The last screen opened for a result that pick has not answered yet, with the activity that
     * opened it.
     */
    private Intent mPickIntent;
    /** Request code of the activities that the start itself starts (start step). */
    private static final int STARTED = 0x57A7;
    /** What a tap or back waits for: an SDK callback, or the end of an activity the start started. */
    private BooleanSupplier awaited = () -> true;
    /**
     * Number of YWXListener callbacks so far; sdk's awaited compares it with the count at call
     * time.
     */
    private int callbacks;

    /** A settled (or still pending) promise. */
    public static class Answer implements Promise {
        /**
         * volatile so waitFor's polling sees a resolve or reject made on another thread.
         */
        public volatile boolean settled;
        public volatile Object value;
        public volatile String rejection;
        String label;

        @Override
        public void resolve(Object v) {
            value = v;
            settled = true;
        }

        @Override
        public void reject(String code, String message) {
            // A rejection leaves value null and is kept as "code: message".
            rejection = code + ": " + message;
            settled = true;
        }

        @Override
        public String toString() {
            // "pending", "reject code: message" or "resolve " with the value as text.
            return !settled ? "pending" : rejection != null ? "reject " + rejection : "resolve " + text(value);
        }
    }

    private static class Launched {
        /**
         * One stack entry: caller is null for MainActivity and for start's launches, and a
         * requestCode below 0 means no result is delivered.
         */
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        final int requestCode;

        Launched(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public AppRunner(PrintStream out) {
        this.out = out;
        // The application object is the one Robolectric created from the manifest; react is read
        // once here and must already exist for setJSCallHandler below.
        app = (MainApplication) RuntimeEnvironment.getApplication();
        react = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        // Gallery is registered under the MediaStore authority, so MediaStore URIs, including
        // those pick makes with Gallery.add, resolve to it.
        Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);
        react.setJSCallHandler((module, method, args) -> {
            String event = module + "." + method + " " + text(args[0]) + " " + text(args[1]);
            events.add(event);
            this.out.println("  event " + event);
        });
        // Registered for expand, so a calls file can write ${CHECK}, ${MSSP} and ${CLOUDSIGN}.
        servers.put("CHECK", check.url());
        servers.put("MSSP", mssp().url());
        servers.put("CLOUDSIGN", cloudSign().url());
        // MainActivity is launched with no caller and request code −1; as the bottom of the stack
        // pump never removes it.
        launch(new Intent(app, MainActivity.class), null, -1);
    }

    /**
     * Creates the server once, but sets the proxy properties on every call, so plain http
     * connections go to it even if something reset them.
     */
    public static synchronized CheckServer checkServer() {
        try {
            if (sCheck == null) {
                sCheck = new CheckServer();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sCheck.port()));
        return sCheck;
    }

    private static MsspServer mssp;

    /** The MSSP (Signet) server stand-in, ${MSSP}, one for the JVM. */
    public static synchronized MsspServer mssp() {
        try {
            // Created lazily once per JVM; a failure to start is rethrown unchecked.
            return mssp != null ? mssp : (mssp = new MsspServer());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static CloudSignServer cloudSign;
    private static ProxySelector otherHosts;

    /**
     * The doctor cloud-sign server stand-in, ${CLOUDSIGN}, made once and at each call the proxy of EnvCheck's hosts
     * (*.cloudsign.example) at each call; other addresses keep the proxy they had (the check server).
     */
    public static synchronized CloudSignServer cloudSign() {
        try {
            if (cloudSign == null) {
                cloudSign = new CloudSignServer();
                // otherHosts is captured only on first creation, before the default is replaced,
                // so later calls don't wrap their own selector.
                otherHosts = ProxySelector.getDefault();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Rebuilt on each call: hosts ending in the cloud-sign suffix go to this server's port,
        // any other URI to otherHosts, which still honours the check server's http.proxy
        // properties.
        List<Proxy> proxy = List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", cloudSign.port())));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getHost().endsWith(".cloudsign.example") ? proxy : otherHosts.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return cloudSign;
    }

    public static String text(Object value) {
        // Bridge values go through Arguments.toJava; strings are printed as they are, anything
        // else as JSON.
        Object java = Arguments.toJava(value);
        return java instanceof String ? (String) java : GSON.toJson(java);
    }

    /** The activities shown, bottom first. */
    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Launched l : stack) {
            list.add(l.controller.get());
        }
        return list;
    }

    public Activity top() {
        // Throws when the stack is empty; step checks isEmpty before calling it.
        return stack.get(stack.size() - 1).controller.get();
    }

    public NativeModule module(String name) {
        return react.getNativeModule(name);
    }

    /** Module.method(args) as JS calls it; waits a bounded time for the promise when the method takes one. */
    public Answer call(String moduleName, String method, Object... args) {
        NativeModule module = module(moduleName);
        if (module == null) {
            // An unknown module is an error, not an answer.
            throw new IllegalArgumentException("no native module " + moduleName);
        }
        Answer answer = new Answer();
        try {
            JavaModuleWrapper.invoke(module, method, new ArrayList<>(Arrays.asList(args)), answer);
        } catch (RuntimeException e) {
            // A KilledProcess.Killed cause means the process was killed: the answer stays
            // unsettled, killed is set and the call returns; any other exception propagates.
            if (!(e.getCause() instanceof KilledProcess.Killed)) {
                throw e;
            }
            settle();
            out.println("  process killed");
            killed = true;
            return answer;
        }
        if (takesPromise(module, method)) {
            // Stops early when the app waits for the user: a new window, activity or system screen.
            int windows = windows().size(), activities = stack.size(), screens = opened.size();
            // Counts taken before, so any new window, activity or system screen ends the wait
            // early.
            waitFor(() -> answer.settled || windows().size() != windows || stack.size() != activities
                    || opened.size() != screens, STEP_TIMEOUT_MS);
            // Labelled so pump can name the promise if it settles later.
            answer.label = moduleName + "." + method;
            if (answer.settled) {
                out.println("  " + answer);
                last = parse(answer.value);
            } else {
                out.println("  pending");
                pending.add(answer);
            }
        } else {
            // Methods without a promise get settle's fixed 200 ms, then return an unsettled
            // Answer.
            settle();
        }
        return answer;
    }

    private static boolean takesPromise(NativeModule module, String method) {
        // The first @ReactMethod with the name decides; if none matches, the method counts as
        // taking no promise.
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)) {
                return Arrays.asList(m.getParameterTypes()).contains(Promise.class);
            }
        }
        return false;
    }

    private static Object parse(Object value) {
        Object java = Arguments.toJava(value);
        if (java instanceof String) {
            try {
                // A JSON string becomes maps, lists and Doubles, so "{\"n\":1}" gives a map with n
                // → 1.0; text that fails to parse stays a string.
                return GSON.fromJson((String) java, Object.class);
            } catch (JsonParseException e) {
                return java;
            }
        }
        return java;
    }

    /** Runs the main looper and the activities the app starts or finishes, until done or the time is up. */
    public boolean waitFor(BooleanSupplier done, long ms) {
        // Each round pumps, tests done, sleeps 10 ms of wall time and then advances the paused
        // main looper by 10 ms, so posted delays pass roughly with real time.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            pump();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                // False on timeout or interrupt; done is always tested once after a pump, even
                // with ms 0.
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Lets posted work run for a short while. */
    public void settle() {
        // done is never true, so this is always about 200 ms of pumping.
        waitFor(() -> false, 200);
    }

    private void pump() {
        // Runs work posted since the last round before looking at what the top activity started.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started;
        // Whatever the top activity started is launched on top of it; since the new one becomes
        // top(), a chain of starts is followed within one pump.
        while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            launch(started.intent, top(), started.requestCode);
        }
        // Walks from the top down so removing by index keeps the lower indexes valid.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Launched l = stack.get(i);
            // stack.size() > 1 keeps the bottom activity even when it is finishing.
            if (l.controller.get().isFinishing() && stack.size() > 1) {
                stack.remove(i);
                ShadowActivity finished = shadowOf(l.controller.get());
                if (l.caller != null && l.requestCode >= 0) {
                    // The result goes back through the caller's shadow only for a real caller and
                    // a request code of 0 or more.
                    shadowOf(l.caller).receiveResult(l.intent, finished.getResultCode(), finished.getResultIntent());
                }

                l.controller.pause().stop().destroy();
                // After removal i equals the size only if the removed activity was the top: with
                // three shown and index 2 removed, the size is 2, so the one at index 1 is started
                // and resumed again.
                if (i == stack.size()) {
                    stack.get(i - 1).controller.start().resume();
                }
                out.println("  closed " + l.controller.get().getClass().getSimpleName());
                if (l.requestCode == STARTED) {
                    // A start with no result intent gives an empty map.
                    Bundle extras = finished.getResultIntent() == null ? new Bundle() : finished.getResultIntent().getExtras();
                    Map<String, Object> result = new LinkedHashMap<>();
                    for (String key : extras.keySet()) {
                        result.put(key, extras.get(key));
                    }
                    int code = finished.getResultCode();
                    out.println("  result " + (code == Activity.RESULT_OK ? "OK" : code == Activity.RESULT_CANCELED ? "CANCELED" : code)
                            + " " + GSON.toJson(result));
                    // A start's result extras become last as a map.
                    last = result;
                }
            }
        }
        // Iterates a copy because settled answers are removed from pending on the way.
        for (Answer answer : new ArrayList<>(pending)) {
            if (answer.settled) {
                pending.remove(answer);
                out.println("  " + answer.label + " " + answer);
                last = parse(answer.value);
            }
        }
        // Runs what the delivered results and lifecycle changes posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void launch(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> cls = null;
        // Only an explicit intent naming a class of the app's package becomes an activity; an
        // implicit intent or an unknown class is treated as a system screen.
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        if (cls == null) {
            // pick answers the screens opened for a result but a permission request, which tap Allow/Deny answers
            if (requestCode >= 0 && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // A later unanswered screen replaces an earlier one.
                mPickCaller = caller;
                mPickIntent = intent;
            }
            // Recorded and printed only, so call's and waitFor's checks see opened grow.
            opened.add(intent);
            out.println("  opened " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                    + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            return;
        }
        if (!stack.isEmpty()) {
            // The covered activity is paused and stopped, as Android does when another comes on
            // top.
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        // setup() takes the new activity through create, start and resume and makes it visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(new Launched(controller, caller, intent, requestCode));
        out.println("  shows " + cls.getSimpleName() + " \"" + controller.get().getTitle() + "\"");
    }

    /** The root views of all windows, top window last. */
    public static List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            // Only roots that are shown; hidden windows are left out.
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    public static View find(View view, String text) {
        // A hidden view hides its whole subtree.
        if (!view.isShown()) {
            return null;
        }
        // Exact text match; contentEquals also matches styled text with the same characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth first in child order, so the first match wins.
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean touchListener(View view) {
        try {
            // Reads View's private mListenerInfo and its mOnTouchListener by reflection; any
            // reflection failure counts as no listener, so the view gets a click.
            Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(view);
            Field touch = listeners == null ? null : listeners.getClass().getDeclaredField("mOnTouchListener");
            if (touch != null) {
                touch.setAccessible(true);
            }
            return touch != null && touch.get(listeners) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** Clicks the visible view showing TEXT, top window first; "Allow"/"Deny" answer a pending permission prompt. */
    public void tap(String text) {
        List<View> roots = windows();
        // Searched from the top window down, so a dialog's button wins over a view with the same
        // text under it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = find(roots.get(i), text);
            if (view != null) {
                if (touchListener(view)) {
                    // Keys of the Signet PIN keyboard take touches, not clicks.
                    long now = SystemClock.uptimeMillis();
                    // DOWN then UP at (1, 1) in the view's own coordinates, both with the same
                    // timestamp.
                    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
                } else {
                    view.performClick();
                }
                // Waits afterwards for what the tap brings: an awaited callback, a new window or
                // activity.
                waitAwaited(roots);
                return;
            }
        }
        // Reached only when no visible view shows the text; Allow or Deny then answers the top
        // activity's latest permission request, once.
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request != null && request != mAnswered && ("Allow".equals(text) || "Deny".equals(text))) {
            mAnswered = request;
            int[] results = new int[request.requestedPermissions.length];
            // One result per requested permission, all granted or all denied.
            Arrays.fill(results, "Allow".equals(text) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if ("Allow".equals(text)) {
                // Allow also grants on the application's shadow, so later permission checks see
                // them granted.
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            // Delivered as Android does, so the activity takes new requests afterwards.
            Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            shadowOf(top()).internalCallDispatchActivityResult("@android:requestPermissions:",
                    request.requestCode, Activity.RESULT_OK, data);
            settle();
            return;
        }
        // No match is only printed; nothing is thrown.
        out.println("  no visible view shows \"" + text + "\"");
    }

    private static boolean newWindow(List<View> before) {
        for (View w : windows()) {
            if (!before.contains(w)) {
                return true;
            }
        }
        return false;
    }

    /** After a tap or back: while an SDK callback or a started activity's end is due, waits for it, a new window or activity. */
    private void waitAwaited(List<View> before) {
        int shown = stack.size();
        // When awaited is already true, the default and the state after the callback came, this
        // only settles.
        if (awaited.getAsBoolean()) {
            settle();
        } else {
            // Otherwise waits for the awaited event, a change in stack size or any window not in
            // before.
            waitFor(() -> awaited.getAsBoolean() || stack.size() != shown || newWindow(before), STEP_TIMEOUT_MS);
        }
    }

    /**
     * BJCASDK.method(args): calls the doctor SDK as a caller app does, the start supplying the top activity for an
     * Activity or Context and, for the YWXListener, a listener that prints each callback. Prints what it returns.
     */
    public Object sdk(String method, Object... args) throws Exception {
        Object sdk = BJCASDK.getInstance();
        for (Method m : sdk.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            // supplied counts parameters the runner fills itself (Contexts and YWXListener), so a
            // method matches when its name and its remaining parameter count fit args: f(Activity,
            // String, YWXListener) matches one argument.
            long supplied = Arrays.stream(types).filter(t -> Context.class.isAssignableFrom(t) || t == YWXListener.class).count();
            // The first method that matches is used; later overloads of the same size are not
            // tried.
            if (!m.getName().equals(method) || types.length != args.length + supplied) {
                continue;
            }
            Object[] values = new Object[types.length];
            // before keeps the callback count at call time for awaited.
            int next = 0, before = callbacks;
            boolean listens = false;
            for (int i = 0; i < types.length; i++) {
                if (Context.class.isAssignableFrom(types[i])) {
                    values[i] = top();
                } else if (types[i] == YWXListener.class) {
                    listens = true;
                    values[i] = (YWXListener) json -> {
                        callbacks++;
                        out.println("  callback " + json);
                        // Every callback is counted and printed, and its JSON becomes last.
                        last = parse(json);
                    };
                } else {
                    Object arg = args[next++];
                    // Enums are taken by name and int parameters from any Number, since a calls
                    // file's JSON gives Doubles; other arguments are passed as given.
                    values[i] = types[i].isEnum() ? Enum.valueOf(types[i].asSubclass(Enum.class), (String) arg)
                            : types[i] == int.class ? ((Number) arg).intValue() : arg;
                }
            }
            List<View> windows = windows();
            // awaited stays set until the next sdk or start call replaces it.
            awaited = listens ? () -> callbacks > before : () -> true;
            // An exception thrown inside the SDK comes out wrapped in InvocationTargetException.
            Object result = m.invoke(sdk, values);
            if (m.getReturnType() != void.class) {
                out.println("  returns " + text(result));
                last = parse(result);
            }
            waitAwaited(windows);
            return result;
        }
        // Reached when no method had the name and parameter count.
        throw new IllegalArgumentException("no SDK method " + method + " with " + args.length + " arguments");
    }

    /** start ACTION URI: starts the activity that takes the intent, as another app does, and prints its result when it finishes. */
    public void start(String action, String uri) {
        Intent intent = new Intent(action, Uri.parse(uri));
        // The activity that handles the action and data; null when none does.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            out.println("  no activity takes " + uri);
            return;
        }
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // Launched as STARTED, so pump prints its result and stores its extras in last when it
        // finishes.
        launch(intent, null, STARTED);
        List<View> windows = windows();
        Activity started = top();
        // Waits until that activity has left the stack; afterwards this stays true, so later taps
        // only settle.
        awaited = () -> !activities().contains(started);
        waitAwaited(windows);
    }

    /** type TEXT: enters TEXT in the input field of the top window. */
    public void type(String text) {
        List<View> roots = windows();
        // The first EditText, depth first, in the top window; the text is set directly, with no
        // key events.
        EditText edit = first(roots.get(roots.size() - 1), EditText.class);
        if (edit == null) {
            out.println("  no input field");
        } else {
            edit.setText(text);
        }
    }

    /** back: the back key on the top window. */
    public void back() {
        List<View> roots = windows();
        View root = roots.get(roots.size() - 1);
        // DOWN and UP both go to the top window's root view.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitAwaited(roots);
    }

    /** storage KEY VALUE: an AsyncStorage item, as the JS side sets it. */
    public void storage(String key, String value) {
        // Writes to catalystLocalStorage, React Native's AsyncStorage table, replacing any value
        // for the key.
        ReactDatabaseSupplier.getInstance(app).get().execSQL(
                "INSERT OR REPLACE INTO catalystLocalStorage (key, value) VALUES (?, ?)", new Object[]{key, value});
    }

    /** Saves the top window as a PNG. */
    public void shot(String file) throws Exception {
        List<View> roots = windows();
        View root = roots.get(roots.size() - 1);
        // Math.max(1, …) because createBitmap rejects a zero width or height, as a window not yet
        // laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("  saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /**
     * Answers the system screen opened for a result and not yet answered (waiting for one): the gallery's picker hands
     * out FILE, the camera writes it to the caller's EXTRA_OUTPUT; or "cancel".
     */
    public void pick(String file) throws IOException {
        // Waits up to the step timeout for a screen that is waiting for an answer.
        if (!waitFor(() -> mPickIntent != null, STEP_TIMEOUT_MS)) {
            out.println("  no screen to answer");
            return;
        }
        Intent intent = mPickIntent;
        // Cleared first so the same screen is never answered twice.
        mPickIntent = null;
        // "cancel" answers RESULT_CANCELED with no data; any other file is added to Gallery and
        // its URI becomes the data.
        Intent data = "cancel".equals(file) ? null : new Intent().setData(Gallery.add(new File(file)));
        if (data != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            // For a camera capture the file's bytes go to the caller's EXTRA_OUTPUT URI and the
            // result intent is empty.
            try (OutputStream os = app.getContentResolver().openOutputStream(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                os.write(Files.readAllBytes(new File(file).toPath()));
            }
            data = new Intent();
        }
        shadowOf(mPickCaller).receiveResult(intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        int waiting = pending.size();
        // With pending promises it waits up to the step timeout for one to settle; with none, only
        // 200 ms.
        waitFor(() -> pending.size() < waiting, waiting > 0 ? STEP_TIMEOUT_MS : 200);
    }

    /** A finger drawn on the top window through the points "X1,Y1 X2,Y2 …" (window pixels), moving in 4 px steps. */
    public void draw(String points) {
        View root = windows().get(windows().size() - 1);
        String[] p = points.trim().split("\\s+");
        long down = SystemClock.uptimeMillis(), t = down;
        float x = 0, y = 0;
        for (int i = 0; i < p.length; i++) {
            float toX = Float.parseFloat(p[i].split(",")[0]), toY = Float.parseFloat(p[i].split(",")[1]);
            // The first point is the single DOWN; each later segment is split into length / 4
            // moves, at least one: (40,120) to (90,60) is about 78 px, so 19 moves.
            int steps = i == 0 ? 1 : (int) Math.max(1, Math.hypot(toX - x, toY - y) / 4);
            for (int s = 1; s <= steps; s++) {
                // Each event is 10 ms after the last with the same down time; positions are
                // interpolated linearly, so the last step lands on the point.
                root.dispatchTouchEvent(MotionEvent.obtain(down, t += 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                        x + (toX - x) * s / steps, y + (toY - y) * s / steps, 0));
            }
            x = toX;
            y = toY;
        }
        // UP at the last point ends the stroke.
        root.dispatchTouchEvent(MotionEvent.obtain(down, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** FILE written as a PNG of BITMAP. */
    public static File png(File file, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** FILE written as a PNG of a QR code (240 px) that holds TEXT. */
    public static File qr(File file, String text) throws Exception {
        // The UTF-8 hint keeps non-ASCII text intact in the code.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // One bitmap pixel per matrix cell.
                bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return png(file, bitmap);
    }

    /** Serves the files of DIR on 127.0.0.1 as ${NAME}. */
    public String serve(String name, String dir) throws Exception {
        // Port 0 lets the system choose a free port, read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is taken under dir.
            File file = new File(dir, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing file gets 404 with length −1, which HttpServer takes as no body.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // Registered so later lines can use ${NAME}.
        servers.put(name, url);
        out.println("  serves " + dir + " at ${" + name + "}");
        return url;
    }

    /** Sends JSON to a stand-in's path and prints the answer. */
    public String post(String url, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream os = conn.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        int code = conn.getResponseCode();
        // From 400 up the body is on the error stream, since getInputStream throws there; a
        // missing stream reads as "".
        try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            out.println("  answer " + code + " " + answer);
            // The reply becomes last whatever its status.
            last = parse(answer);
            return answer;
        }
    }

    /**
     * Calls the top activity's page bridge, transmit(bizCode, json, callback) of its JavaScript interface, as the
     * page's script would: first finishes loading the page (the page client's calls are printed), then prints what
     * comes back to the page's callback.
     */
    public void page(String bizCode, String json) throws Exception {
        waitFor(() -> pageShown(top()), STEP_TIMEOUT_MS);
        Activity activity = top();
        WebView web = first(activity.getWindow().getDecorView(), WebView.class);
        // Needs a loaded WebView in an activity that is a SignetCallback; otherwise it only
        // prints.
        if (!pageShown(activity) || !(activity instanceof SignetCallback)) {
            out.println("  " + activity.getClass().getSimpleName() + " shows no page");
            return;
        }
        ShadowWebView shadow = shadowOf(web);
        String url = String.valueOf(shadow.getLastLoadedUrl());
        // onPageFinished is called once per newly loaded URL; javascript: loads and the page
        // already finished are skipped.
        if (!url.startsWith("javascript:") && !url.equals(loadedPage)) {
            loadedPage = url;
            if (shadow.getWebViewClient() != null) {
                shadow.getWebViewClient().onPageFinished(web, url);
            }
            settle();
            // If finishing the page loaded another URL, both are printed.
            out.println("  page " + url + (url.equals(shadow.getLastLoadedUrl()) ? "" : " " + shadow.getLastLoadedUrl()));
        }
        int windows = windows().size();
        // before is the URL loaded last before transmit; the page's answer is a later
        // javascript:pageCallBack( load.
        String before = shadow.getLastLoadedUrl(), answer = "javascript:pageCallBack(";
        ((SignetCallback) activity).transmit(bizCode, json, "pageCallBack");
        // each load is a new String, so an answer of the same text as the one before is still told apart
        BooleanSupplier answered = () -> shadow.getLastLoadedUrl() != before && shadow.getLastLoadedUrl().startsWith(answer);
        // Also ends when the activity finishes or the window count changes.
        waitFor(() -> answered.getAsBoolean() || activity.isFinishing() || windows().size() != windows, STEP_TIMEOUT_MS);
        if (answered.getAsBoolean()) {
            // substring(11) drops the 11 characters of "javascript:".
            out.println("  page " + bizCode + " -> " + shadow.getLastLoadedUrl().substring(11));
        }
    }

    /** Whether the activity shows a page (its WebView has loaded one). */
    public static boolean pageShown(Activity activity) {
        WebView web = webView(activity);
        // Any load counts, a javascript: URL included.
        return web != null && shadowOf(web).getLastLoadedUrl() != null;
    }

    /** The activity's WebView, or null. */
    public static WebView webView(Activity activity) {
        return first(activity.getWindow().getDecorView(), WebView.class);
    }

    private static <T extends View> T first(View view, Class<T> type) {
        // The view itself is tested first, then its children depth first.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Device state: fingerprint none|enrolled|match|mismatch, notifications on|off; an SDK callback that is due is waited for as after tap. */
    public void device(String what, String state) {
        List<View> windows = windows();
        if ("fingerprint".equals(what)) {
            org.robolectric.shadows.ShadowFingerprintManager fp = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(FingerprintManager.class));
            switch (state) {
                // none: no hardware and no fingerprints; enrolled: hardware and one fingerprint;
                // match and mismatch end a pending authentication either way.
                case "none": fp.setIsHardwareDetected(false); fp.setDefaultFingerprints(0); break;
                case "enrolled": fp.setIsHardwareDetected(true); fp.setDefaultFingerprints(1); break;
                case "match": fp.authenticationSucceeds(); break;
                case "mismatch": fp.authenticationFails(); break;
                default: throw new IllegalArgumentException(state);
            }
        } else if ("notifications".equals(what)) {
            shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled("on".equals(state));
        } else {
            throw new IllegalArgumentException(what);
        }
        // A callback the fingerprint result brings is waited for as after tap.
        waitAwaited(windows);
    }

    /**
     * ${NAME} where NAME is letters, digits, underscores and dots.
     */
    private static final Pattern VAR = Pattern.compile("\\$\\{([A-Za-z0-9_.]+)}");
    /**
     * Module.method(JSON arguments), the arguments being the body of a JSON array.
     */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");

    /** ${NAME} (a server stand-in's base URL) and ${last.FIELD} (a field of the last answer; FIELD.0 an item of a list field). */
    public String expand(String line) {
        Matcher m = VAR.matcher(line);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            // servers is looked up first; a last. name then replaces that value.
            Object value = servers.get(name);
            if (name.startsWith("last.")) {
                // a field, or a path of fields and list indexes (${last.uniqueIds.0})
                value = last;
                for (String key : name.substring(5).split("\\.")) {
                    // A non-numeric key on a list, or any key on a scalar, gives null, which is
                    // then reported as unknown.
                    value = value instanceof Map ? ((Map<?, ?>) value).get(key)
                            : value instanceof List && key.matches("\\d+") ? ((List<?>) value).get(Integer.parseInt(key)) : null;
                }
                // Whole Doubles print as longs: last = {"n": 3.0} makes ${last.n} "3", not "3.0".
                if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
                    value = ((Double) value).longValue();
                }
            }
            if (value == null) {
                throw new IllegalArgumentException("unknown ${" + name + "}");
            }
            // quoteReplacement keeps a $ or \ in the value from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(value)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Runs one line of a calls file. */
    public void step(String raw) throws Exception {
        String line = raw.trim();
        // Blank lines and lines starting with # are skipped and not printed.
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        out.println("> " + line);
        // Snapshots taken before the step, so the finally block can report what changed.
        List<View> windowsBefore = windows();
        Activity topBefore = stack.isEmpty() ? null : top();
        int shownBefore = stack.size();
        // Expanded after printing, so the printed line keeps its ${…} names.
        line = expand(line);
        try {
            run(line);
        } finally {
            for (View w : windows()) {
                // Reported even when run throws; new windows other than the top activity's own are
                // printed with their texts.
                if (!windowsBefore.contains(w) && w != top().getWindow().getDecorView()) {
                    out.println("  window shows " + texts(w, new ArrayList<>()));
                }
            }
            for (View w : windowsBefore) {
                // Windows that went away, except the previous top activity's own.
                if (!windows().contains(w) && (topBefore == null || w != topBefore.getWindow().getDecorView())) {
                    out.println("  window closed");
                }
            }
            // The same stack size with a different top means the activity was recreated; its
            // locale is printed.
            if (stack.size() == shownBefore && top() != topBefore) {
                out.println("  recreated " + top().getClass().getSimpleName() + " ("
                        + top().getResources().getConfiguration().getLocales().get(0) + ")");
            }
        }
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private void run(String line) throws Exception {
        // At most three words, so the third keeps its spaces, as the JSON of post and page needs.
        String[] words = line.split("\\s+", 3);
        Matcher call = CALL.matcher(line);
        if (call.matches()) {
            // The arguments are parsed as a JSON array, so numbers arrive as Doubles.
            Object[] args = GSON.fromJson("[" + call.group(3) + "]", List.class).toArray();
            // SignetSDKInstance… names go to SignetCaller, BJCASDK to sdk, any other name to a
            // native module.
            if (call.group(1).startsWith("SignetSDKInstance")) {
                SignetCaller.call(this, out, call.group(1), call.group(2), args);
            } else if (call.group(1).equals("BJCASDK")) {
                sdk(call.group(2), args);
            } else {
                call(call.group(1), call.group(2), args);
            }
        } else if (words[0].equals("tap")) {
            // The rest of the line after "tap", spaces included, is the text to find.
            tap(line.substring(4).trim());
        } else if (words[0].equals("shot")) {
            shot(words[1]);
        } else if (words[0].equals("post")) {
            post(words[1], words.length > 2 ? words[2] : "{}");
        } else if (words[0].equals("page")) {
            page(words[1], words.length > 2 ? words[2] : "{}");
        } else if (words[0].equals("device")) {
            device(words[1], words[2]);
        } else if (words[0].equals("draw")) {
            // Everything after "draw"; draw itself trims the leading space.
            draw(line.substring(4));
        } else if (words[0].equals("pick")) {
            pick(words[1]);
        } else if (words[0].equals("qr")) {
            out.println("  saved " + qr(new File(words[1]), words[2]));
        } else if (words[0].equals("serve")) {
            serve(words[1], words[2]);
        } else if (words[0].equals("let")) {
            servers.put(words[1], words[2]);
        } else if (words[0].equals("start")) {
            start(words[1], words[2]);
        } else if (words[0].equals("type")) {
            // Everything after "type"; a bare "type" enters an empty text.
            type(words.length > 1 ? line.substring(5).trim() : "");
        } else if (words[0].equals("back")) {
            back();
        } else if (words[0].equals("storage")) {
            storage(words[1], words[2]);
        } else if (words[0].equals("wait")) {
            // Pumps for the given milliseconds, since the condition is never true.
            waitFor(() -> false, Long.parseLong(words[1]));
        } else {
            // An unknown step is printed and skipped; nothing is thrown.
            out.println("  unknown step");
        }
    }
}
