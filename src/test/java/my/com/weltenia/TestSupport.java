package my.com.weltenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import crmstub.CrmStubServer;
import my.com.weltenia.RedirectActivities.CRMManage.CRMDashboard;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared steps of the tests and the start command: the device's part and the stand-in server. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * What the device does before the app runs: the stand-in server is up and the manifest's
     * PicassoProvider is created, and the device has its ANDROID_ID. Then the program's own start, MainActivity, sets the app going.
     */
    public static ActivityController<MainActivity> startApp() {
        CrmStubServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class, "my.com.weltenia.com.squareup.picasso");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2b9c1e7a3d4e60");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Idles the main looper until the condition holds; AsyncTasks run on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** AsyncTasks started after hold() wait here until release() runs them. */
    public static final List<Runnable> held = new ArrayList<>();

    public static void hold() {
        held.clear();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the held tasks, each on its own thread as a device would, then delivers their results. */
    public static void release() throws InterruptedException {
        List<Runnable> now = new ArrayList<>(held);
        held.clear();
        for (Runnable r : now) {
            Thread t = new Thread(r);
            t.start();
            t.join(20000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String proxyPort;

    /** While on, the app's requests fail to connect: the proxy setting names a closed loopback port. */
    public static void unreachable(boolean on) throws IOException {
        if (on) {
            proxyPort = System.getProperty("https.proxyPort");
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty("https.proxyPort", String.valueOf(s.getLocalPort()));
            }
        } else {
            System.setProperty("https.proxyPort", proxyPort);
        }
    }

    /** Signs in at the stand-in server and stores the reply the way the dashboard does. */
    public static String storeLogin(String username, String password) throws Exception {
        JSONObject data = post("crm/login", "username=" + enc(username) + "&password=" + enc(password))
                .getJSONObject("data");
        RuntimeEnvironment.getApplication().getSharedPreferences(CRMDashboard.CRM_PREF, Context.MODE_PRIVATE)
                .edit().putString(CRMDashboard.TAG_CRM_TOKEN, data.getString("token"))
                .putString(CRMDashboard.TAG_EMAIL, data.getString("email")).commit();
        return data.getString("token");
    }

    /** One form POST to the stand-in server, through the same proxy setting that the app uses. */
    public static JSONObject post(String path, String fields) throws Exception {
        URLConnection conn = new URL("https://crm-api.example/customer/native_api/v2/merchant/"
                + UniversalVariable.company_id + "/" + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStreamWriter w = new OutputStreamWriter(conn.getOutputStream())) {
            w.write("payload=00&device_id=test&" + fields);
        }
        StringBuilder sb = new StringBuilder();
        try (Reader r = new InputStreamReader(conn.getInputStream())) {
            char[] buf = new char[4096];
            for (int n; (n = r.read(buf)) > 0; ) sb.append(buf, 0, n);
        }
        return new JSONObject(sb.toString());
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The fragments in the host's container, R.id.layout_fragment. */
    public static long inContainer(FragmentActivity a) {
        return a.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.layout_fragment).count();
    }

    /** The texts on screen: the activity's views, then each dialog that is showing. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (!t.isEmpty()) out.add(t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The next activity that the given one started, as the device would have recorded it. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
