package cc.galmeren.app.weijian;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cc.galmeren.app.weijian.chat.CustomUserProvider;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.tempuri.ServiceStub;

/**
 * Runs the app as its launcher starts it, MainActivity first, under Robolectric as its host,
 * against the service stand-in: follows the activities that it starts and finishes, acts as a
 * person would, and reads what the top screen shows.
 */
public class AppRunner {
    public final ServiceStub service;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private int toastsRead;

    public AppRunner() throws Exception {
        service = ServiceStub.start(0, ServiceStub.DATA_FILE);
        // the app's fixed hosts reach the stand-in through the JVM's HTTP proxy setting
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
        // and HTTPS through its tunnel, trusting its certificate
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(service.tunnelPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(ServiceStub.trustingSockets());
        // each AsyncTask's work runs as it starts, so that its answer is in when a step settles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a new start of the app: no chat client open, no contacts read
        ReflectionHelpers.setStaticField(CustomUserProvider.class, "customUserProvider", null);
        LCChatKit.getInstance().close(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
            }
        });
        stack.add(Robolectric.buildActivity(MainActivity.class).setup());
        requestCodes.add(-1);
        shadowOf(getMainLooper()).idle();
    }

    public void close() {
        service.stop();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Lets the given time pass, then follows the activities started and finished meanwhile. */
    public void settle(Duration time) {
        shadowOf(getMainLooper()).idleFor(time);
        for (boolean changed = true; changed; ) {
            changed = false;
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
                if (started != null) {
                    stack.add(Robolectric.buildActivity(activityClass(started.intent), started.intent).setup());
                    requestCodes.add(started.requestCode);
                    changed = true;
                }
            }
            Activity top = top();
            // MainActivity stays below all, finishing or not, as its expiry check leaves it
            if (stack.size() > 1 && top.isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                int requestCode = requestCodes.remove(requestCodes.size() - 1);
                if (requestCode >= 0) {
                    shadowOf(top()).callOnActivityResult(requestCode,
                            shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                changed = true;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    public void settle() {
        settle(Duration.ofSeconds(1));
    }

    /** Takes the steps with the requests that they start held back, then lets those requests run. */
    public void beforeAnswers(Runnable steps) {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        steps.run();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        held.forEach(Runnable::run);
        settle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the shown view with that text or id name. */
    public void tap(String label) {
        View view = find(label);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
    }

    /** Clicks row n of the first list shown. */
    public void row(int n) {
        ListView list = (ListView) find(ListView.class);
        // scrolled to it first, as a person would
        list.setSelection(n);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
        settle();
    }

    /** Chooses item n of the first spinner shown. */
    public void select(int n) {
        ((Spinner) find(Spinner.class)).setSelection(n);
        settle();
    }

    /** Leaves the app: its activities are destroyed, the top one first. */
    public void quit() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /** The connectivity broadcast for Wi-Fi, mobile data (ConnectivityManager.TYPE_*) or none (null). */
    public void network(Integer type) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /** The toasts shown since the last call. */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast toast : shown.subList(toastsRead, shown.size())) {
            texts.add(ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        toastsRead = shown.size();
        return texts;
    }

    /** What the top screen shows, a line a view; a list row's texts on one line. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        read(top().getWindow().getDecorView(), text, "\n");
        return text.toString();
    }

    private static void read(View view, StringBuilder text, String end) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                text.append("- ");
                read(list.getChildAt(i), text, " | ");
                text.append('\n');
            }
        } else if (view instanceof Spinner) {
            text.append('[').append(((Spinner) view).getSelectedItem()).append(']').append(end);
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            text.append(((TextView) view).getText()).append(end);
        } else if (view instanceof EditText) {
            text.append('(').append(((EditText) view).getHint()).append(')').append(end);
        } else if (view instanceof ImageView && shows(((ImageView) view).getDrawable())) {
            text.append('[').append(idName(view)).append(']').append(end);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                read(((ViewGroup) view).getChildAt(i), text, end);
            }
        }
    }

    private static boolean shows(Drawable picture) {
        return picture != null && !(picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap() == null);
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /** The first shown view that is wanted, not looking into lists and spinners. */
    private static View find(View view, Predicate<View> wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View find(String label) {
        View found = find(top().getWindow().getDecorView(), view -> idName(view).equals(label)
                || view instanceof TextView && ((TextView) view).getText().toString().equals(label));
        if (found == null) {
            throw new AssertionError("no " + label + " on the screen:\n" + screen());
        }
        return found;
    }

    private View find(Class<? extends View> type) {
        return find(top().getWindow().getDecorView(), type::isInstance);
    }
}
