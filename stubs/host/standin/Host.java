/*
 * Stand-in for the rest of the Android host under Robolectric: it starts the app as the launcher
 * does, starts the activities the app asks for, taps dialog buttons, presses back, calls the
 * page's JavaScript interfaces as the game page would, and tells what the app did.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;

import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zk.chameleon.channel.utils.HttpUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class Host {
    private static final int[] BUTTONS = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
    private static final List<String> APP_TAGS = Arrays.asList("ZKUnion", "Union", "ZKVV", "ZKFX");
    public final ServerStandIn server = new ServerStandIn();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<Activity> mActivities = new ArrayList<>();
    private final Set<Activity> mFinished = new HashSet<>();
    private final Set<Dialog> mDialogs = new HashSet<>();
    private final Map<WebView, String> mPages = new HashMap<>();
    private final List<String> mEvents = new ArrayList<>();
    private int mToasts;
    private int mRequests;
    private int mLogs;
    private int mCompleted;
    private VivoPayInfo mPayInfo;

    public Host() throws IOException {
        System.setProperty(HttpUtil.SERVER, server.start());
    }

    /**
     * Starts the launcher activity, as the launcher does after the Application.
     */
    public void launch() {
        mEvents.add("preferences " + mApp.getSharedPreferences("zk_union", Context.MODE_PRIVATE).getAll());
        start(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        settle();
    }

    public Activity top() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (!mActivities.get(i).isFinishing()) {
                return mActivities.get(i);
            }
        }
        return null;
    }

    public WebView webView() {
        return webView(top());
    }

    /**
     * @return the web view the activity shows, or null
     */
    public static WebView webView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content != null && content.getChildAt(0) instanceof WebView ? (WebView) content.getChildAt(0) : null;
    }

    /**
     * @return the dialog shown last that still shows, or null
     */
    public AlertDialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * Only the positive and negative buttons can be tapped here, unlike a real dialog, whose
     * neutral button can be pressed too.
     */
    public void tap(String text) {
        for (int which : BUTTONS) {
            Button button = dialog().getButton(which);
            if (button != null && text.contentEquals(button.getText())) {
                button.performClick();
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + text);
    }

    /**
     * The key pair goes straight to the top activity, unlike on a device, where a showing dialog's
     * window receives the back press first.
     */
    public void back() {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /**
     * Calls a method of a JavaScript interface on the web view showing. The argument is split at
     * spaces into as many parts as the method takes.
     */
    public Object call(String name, String method, String argument) throws Exception {
        Object bridge = shadowOf(webView()).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
                Class<?>[] types = m.getParameterTypes();
                String[] parts = argument.split(" ", Math.max(types.length, 1));
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == int.class ? (Object) Integer.parseInt(parts[i]) : parts[i];
                }
                m.setAccessible(true);
                Object result = m.invoke(bridge, args);
                if (result != null) {
                    mEvents.add("returned " + result);
                }
                settle();
                return result;
            }
        }
        throw new IllegalArgumentException("no method " + name + "." + method);
    }

    /**
     * Runs the main looper and starts what the app asks for until no task is due and no request
     * of the app is open.
     */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quiet = System.currentTimeMillis();
        long deadline = quiet + 10000;
        while (System.currentTimeMillis() - quiet < 50 && System.currentTimeMillis() < deadline) {
            boolean busy = !looper.isIdle();
            if (busy) {
                looper.runOneTask();
            }
            if (observe() || busy || openRequests() > 0) {
                quiet = System.currentTimeMillis();
            }
            if (!busy) {
                SystemClock.sleep(5);
            }
        }
    }

    private static int openRequests() {
        try {
            Field client = HttpUtil.class.getDeclaredField("mClient");
            client.setAccessible(true);
            return ((OkHttpClient) client.get(HttpUtil.getInstance())).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return what the app did since the last report, and what shows now
     */
    public String report() {
        StringBuilder report = new StringBuilder();
        for (String event : mEvents) {
            report.append("  ").append(event).append('\n');
        }
        mEvents.clear();
        Activity top = top();
        report.append("  top ").append(top == null ? "none" : top.getClass().getName());
        if (dialog() != null) {
            report.append("\n  showing ").append(describe(dialog()));
        }
        return report.toString();
    }

    /**
     * Each intent builds a new activity taken through create, start and resume, unlike Android,
     * which honors launch modes and intent flags and pauses and stops the activity below.
     */
    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            mActivities.add(Robolectric.buildActivity(type, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean observe() {
        int before = mEvents.size();
        for (Intent intent; (intent = shadowOf(mApp).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && mApp.getPackageName().equals(intent.getComponent().getPackageName())) {
                mEvents.add("start " + intent.getComponent().getClassName());
                start(intent);
            } else {
                // Intents for other packages are only recorded in this stub, whereas Android would
                // start another app's activity for them.
                mEvents.add("intent " + intent.getAction() + " " + intent.getDataString());
            }
        }
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.isFinishing() && mFinished.add(activity)) {
                mEvents.add("finish " + activity.getClass().getName());
            } else if (!activity.isFinishing()) {
                page(activity);
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && mDialogs.add(dialog)) {
                mEvents.add("dialog " + describe((AlertDialog) dialog));
            }
        }
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            mEvents.add("toast " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; mLogs < logs.size(); mLogs++) {
            if (APP_TAGS.contains(logs.get(mLogs).tag)) {
                mEvents.add("log " + logs.get(mLogs).tag + ": " + logs.get(mLogs).msg);
            }
        }
        for (; mRequests < server.requests.size(); mRequests++) {
            mEvents.add("request " + server.requests.get(mRequests));
        }
        if (VivoUnionSDK.lastPayInfo != mPayInfo) {
            mPayInfo = VivoUnionSDK.lastPayInfo;
            mEvents.add("vivo pay " + mPayInfo);
        }
        for (; mCompleted < VivoUnionSDK.completedOrders.size(); mCompleted++) {
            mEvents.add("vivo order complete " + VivoUnionSDK.completedOrders.get(mCompleted));
        }
        return mEvents.size() > before;
    }

    private void page(Activity activity) {
        WebView webView = webView(activity);
        if (webView != null) {
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && !url.equals(mPages.put(webView, url))) {
                mEvents.add((url.startsWith("javascript:") ? "js " : "page ") + url);
            }
        }
    }

    private static String describe(AlertDialog dialog) {
        StringBuilder text = new StringBuilder();
        CharSequence title = shadowOf(dialog).getTitle();
        if (title != null && title.length() > 0) {
            text.append('[').append(title).append("] ");
        }
        text.append(shadowOf(dialog).getMessage());
        for (int which : BUTTONS) {
            Button button = dialog.getButton(which);
            if (button != null && button.getText().length() > 0) {
                text.append(" (").append(button.getText()).append(')');
            }
        }
        return text.toString();
    }
}
