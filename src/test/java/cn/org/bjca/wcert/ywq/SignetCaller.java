/*
 * Plays an app that calls a Signet SDK facade. call finds or starts a SignetCaller activity, gets
 * the facade through getInstance with the APP_ID kept in the runner's servers, and picks a method
 * overload by name and by the number of JSON arguments. It then invokes that method, filling in
 * the activity and a printing ResultCallBack itself. Every answer, whether from a SignetCallBack
 * method, the ResultCallBack or the cn.org.bjca.signet broadcast, passes through answer, which
 * records, prints and stores it. The static runner and out are set by call, so call must run
 * before any answer arrives.
 */
package cn.org.bjca.wcert.ywq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.org.bjca.signet.sdk.DocInfoResultEntity;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultCallBack;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignImgEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.UserEntity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The caller app of the Signet SDK's facade, played by the start and the tests (the caller's part, not the
 * project's): an activity that implements SignetCallBack (SignetSDKInstance's answers) and hears the broadcast
 * cn.org.bjca.signet (SignetSDKInstance2's ResultEntity), and the step that calls either facade as an app's code
 * would, this activity as the Context, getInstance with the app id kept as ${APP_ID}.
 */
public class SignetCaller extends Activity implements SignetCallBack {
    /**
     * HTML escaping is off, so characters such as < > = & in printed results appear as they are
     * rather than as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The answers so far, in order: what each callback, ResultCallBack or broadcast handed over. */
    public static final List<Object> answers = new CopyOnWriteArrayList<>();
    private static AppRunner runner;
    private static PrintStream out;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries its ResultEntity as the serializable extra resultEntity, and
            // its callback type becomes part of the printed name.
            ResultEntity result = (ResultEntity) intent.getSerializableExtra("resultEntity");
            answer("broadcast " + result.getCallBackType(), result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver lives as long as the activity and is unregistered in onDestroy;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from within the app.
        registerReceiver(receiver, new IntentFilter("cn.org.bjca.signet"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private static void answer(String name, Object entity) {
        answers.add(entity);
        String json = GSON.toJson(entity);
        out.println("  " + name + " " + json);
        // The entity is turned into JSON and parsed back as a plain Object, so runner.last holds
        // maps, lists, strings, numbers and booleans rather than SDK types.
        runner.last = GSON.fromJson(json, Object.class);
    }

    /**
     * facade.method(args) as an app calls it: SignetSDKInstance or SignetSDKInstance2, the caller activity in the
     * Context places, a printing ResultCallBack in its place, and the JSON arguments in the others; waits a bounded
     * time for an answer or a new screen. Prints and returns what a synchronous call returns.
     */
    public static Object call(AppRunner app, PrintStream printer, String facade, String method, Object... args) throws Exception {
        runner = app;
        out = printer;
        SignetCaller caller = null;
        // The last SignetCaller in the activity list is reused; one is started from the top
        // activity and waited for only when none exists.
        for (Activity a : app.activities()) {
            if (a instanceof SignetCaller) caller = (SignetCaller) a;
        }
        if (caller == null) {
            app.top().startActivity(new Intent(app.app, SignetCaller.class));
            app.waitFor(() -> app.top() instanceof SignetCaller, AppRunner.STEP_TIMEOUT_MS);
            caller = (SignetCaller) app.top();
        }
        Class<?> cls = Class.forName("cn.org.bjca.signet.sdk." + facade);
        // getInstance is invoked statically with the APP_ID in app.servers, so that entry must be
        // set before the first call, as SignetSteps does.
        Object sdk = cls.getMethod("getInstance", String.class).invoke(null, app.servers.get("APP_ID"));
        ResultCallBack<Object> callBack = result -> answer("onResult", result);
        Method found = null;
        for (Method m : cls.getMethods()) {
            // given counts only the parameters the caller must supply; call fills Context and
            // ResultCallBack parameters itself.
            int given = 0;
            for (Class<?> type : m.getParameterTypes()) {
                if (type != Context.class && type != ResultCallBack.class) given++;
            }
            // Among overloads with this name and count, the one with the most parameters wins.
            // With m(String) and m(Context, String, ResultCallBack) and one argument, both count
            // 1, so the three-parameter one is chosen.
            if (m.getName().equals(method) && given == args.length && (found == null || m.getParameterCount() > found.getParameterCount())) {
                found = m;
            }
        }
        if (found == null) throw new IllegalArgumentException("no " + facade + "." + method + " for " + args.length + " arguments");
        Type[] types = found.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        // next advances only for supplied parameters. Each argument is round-tripped through JSON
        // into the parameter's generic type, so a map from the calls file becomes the SDK's bean
        // or typed list.
        for (int i = 0, next = 0; i < types.length; i++) {
            Class<?> type = found.getParameterTypes()[i];
            values[i] = type == Context.class ? caller : type == ResultCallBack.class ? callBack : GSON.fromJson(GSON.toJson(args[next++]), types[i]);
        }
        // The numbers of answers, activities and toasts are taken before the invoke, so the wait
        // below ends only on something new.
        int answered = answers.size(), screens = app.activities().size(), toasts = ShadowToast.shownToastCount();
        Object value = found.invoke(sdk, values);
        // A non-void return type marks a synchronous call; its value is printed and also stored in
        // app.last as plain JSON objects.
        boolean sync = found.getReturnType() != void.class;
        if (sync) {
            out.println("  returns " + GSON.toJson(value));
            app.last = GSON.fromJson(GSON.toJson(value), Object.class);
        }
        // A synchronous call waits only 200 ms for a side effect, an asynchronous one up to
        // STEP_TIMEOUT_MS. Either wait ends early on a new answer, a change in the number of
        // activities or a new toast.
        app.waitFor(() -> answers.size() > answered || app.activities().size() != screens || ShadowToast.shownToastCount() > toasts, sync ? 200 : AppRunner.STEP_TIMEOUT_MS);
        // Only the latest toast is printed, even if several appeared during the wait.
        if (ShadowToast.shownToastCount() > toasts) out.println("  toast " + ShadowToast.getTextOfLatestToast());
        return value;
    }

    @Override
    public void signDataCallBack(ResultEntity result) {
        answer("signDataCallBack", result);
    }

    @Override
    public void signDocuCallBack(ResultEntity result) {
        answer("signDocuCallBack", result);
    }

    @Override
    public void qrSignDataCallBack(ResultEntity result) {
        answer("qrSignDataCallBack", result);
    }

    @Override
    public void offlineSignCallBack(OfflineSignResultEntity result) {
        answer("offlineSignCallBack", result);
    }

    @Override
    public void loginCallBack(ResultEntity result) {
        answer("loginCallBack", result);
    }

    @Override
    public void qrLoginCallBack(ResultEntity result) {
        answer("qrLoginCallBack", result);
    }

    @Override
    public void setFingerCallBack(ResultEntity result) {
        answer("setFingerCallBack", result);
    }

    @Override
    public void setHandWritingCallBack(SignImgEntity result) {
        answer("setHandWritingCallBack", result);
    }

    @Override
    public void enterPriseSealCallBack(ResultEntity result) {
        answer("enterPriseSealCallBack", result);
    }

    @Override
    public void enterPriseSealSingleCallBack(ResultEntity result) {
        answer("enterPriseSealSingleCallBack", result);
    }

    @Override
    public void enterPriseSealImageSingleCallBack(ResultEntity result) {
        answer("enterPriseSealImageSingleCallBack", result);
    }

    @Override
    public void getDocuInfoCallBack(DocInfoResultEntity result) {
        answer("getDocuInfoCallBack", result);
    }

    @Override
    public void registerCallBack(ResultEntity result) {
        answer("registerCallBack", result);
    }

    @Override
    public void reqOfflineCertCallBack(ResultEntity result) {
        answer("reqOfflineCertCallBack", result);
    }

    @Override
    public void selfRegisterCallBack(ResultEntity result) {
        answer("selfRegisterCallBack", result);
    }

    @Override
    public void selfRegInfoCallBack(UserEntity result) {
        answer("selfRegInfoCallBack", result);
    }

    @Override
    public void findBackUserCallBack(ResultEntity result) {
        answer("findBackUserCallBack", result);
    }
}
