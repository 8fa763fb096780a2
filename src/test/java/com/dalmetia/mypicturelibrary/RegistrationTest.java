/*
 * Tests registration, the book-code and device-code screens, and the connectivity receiver against
 * a stub server run as a separate Java process. Both code screens are pointed through two system
 * properties, either at the stub or at a port nothing listens on. Every request the stub reports
 * is queued in posts for the tests to inspect. Server answers arrive on other threads, so helpers
 * poll with short sleeps and idle the main looper until a dialog or snackbar shows, giving up
 * after about five seconds.
 */
package com.dalmetia.mypicturelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.dalmetia.mypicturelibrary.LibraryScreens.idle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration, the two code screens and the connectivity receiver, against stubs/CodeServer. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private static Process server;
    /**
     * Lines the stub prints after its first line, one per request it receives; a daemon thread
     * fills the queue.
     */
    private static final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    /**
     * live is the stub's base URL; down is a base URL on a port that was free when probed and is
     * left closed, used for the server fault cases.
     */
    private static String live, down;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs the stub as a single-file source program with the current JVM; stderr is merged
        // into stdout so every line goes through one reader.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CodeServer.java",
                String.valueOf(freePort())).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String first = out.readLine();
        live = first.substring(first.indexOf("http://"));
        // The port is free when probed and nothing is started on it, so connecting there should
        // fail.
        down = "http://127.0.0.1:" + freePort();
        Thread reader = new Thread(() -> out.lines().forEach(posts::add));
        // A daemon thread does not keep the JVM alive once the tests end.
        reader.setDaemon(true);
        reader.start();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port, and the socket is closed before the number is
        // used.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Before
    public void setUp() {
        // The tests expect this id in both screens' requests as the device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        pointAt(live);
        // Requests left over from an earlier test are dropped, so poll sees only this test's
        // requests.
        posts.clear();
    }

    private static void pointAt(String host) {
        // The book-code screen posts to the first path and the device-code screen to the second,
        // as the request checks below show.
        System.setProperty("mypicturelibrary.scanner.url", host + "/apps/s1/checkcode");
        System.setProperty("mypicturelibrary.code.url", host + "/apps/code_check/code_deviceid_new.php");
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // null means no active network, which the receiver and the screens read as offline.
        shadowOf(manager).setActiveNetworkInfo(connected ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void enterCode(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.et_code)).setText(code);
        activity.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    /** Waits for the server's answer and returns the message of the dialog in front, then closes it. */
    private static String dialog() throws InterruptedException {
        // 200 tries of 25 ms give the server's answer about five seconds. ProgressDialogs are
        // skipped because they show while the request is still out.
        for (int i = 0; i < 200; i++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                String message = shadowOf(dialog).getMessage().toString();
                // Pressing the neutral button dismisses the dialog, so it no longer shows and the
                // next call does not pick it up again.
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                idle();
                return message;
            }
            Thread.sleep(25);
            idle();
        }
        throw new AssertionError("no dialog");
    }

    /** The view in the window that shows this text, or null; a snackbar shows its text and its action. */
    private static TextView showing(View view, String text) {
        // contentEquals compares the characters, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Searches depth first and returns the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = showing(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView snackbar(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 200 && showing(activity.getWindow().getDecorView(), text) == null; i++) {
            Thread.sleep(25);
            idle();
        }
        assertNotNull(text, showing(activity.getWindow().getDecorView(), text));
        // The snackbar's RETRY action, or null when it has none.
        return showing(activity.getWindow().getDecorView(), "RETRY");
    }

    private static DataScreen fill(String teacher, String student, String email, String mobile, String state) {
        DataScreen screen = Robolectric.buildActivity(DataScreen.class).setup().get();
        int[] ids = {R.id.teachername, R.id.studentname, R.id.emailid, R.id.mobileno, R.id.state};
        String[] values = {teacher, student, email, mobile, state};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(values[i]);
        }
        // con is the submit button; validation and the next screen follow from this click.
        screen.findViewById(R.id.con).performClick();
        return screen;
    }

    private static String helper(Activity activity, int id) {
        // Field errors are shown as the MaterialEditText helper text.
        return ((MaterialEditText) activity.findViewById(id)).getHelperText();
    }

    @Test
    public void validRegistrationStoresTheDetailsAndAsksForTheCode() {
        DataScreen screen = fill("Ms Rao", "Anu", "rao@school.in", "9876543210", "Kerala");
        assertEquals("Enter The Code", ShadowToast.getTextOfLatestToast());
        // The school code is saved in the default shared preferences.
        assertEquals(111110, PreferenceManager.getDefaultSharedPreferences(screen).getInt("schoolcode", 0));
        HashMap<String, String> hash = MyApplication.getInstance().getHash();
        assertEquals("Anu", hash.get("studentName"));
        assertEquals("9876543210", hash.get("mobile_no"));
        // A valid form opens the book-code screen and closes itself.
        assertEquals(SimpleScannerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // A fresh form is filled in from what was saved.
        DataScreen back = Robolectric.buildActivity(DataScreen.class).setup().get();
        assertEquals("Ms Rao", ((EditText) back.findViewById(R.id.teachername)).getText().toString());
        assertEquals("rao@school.in", ((EditText) back.findViewById(R.id.emailid)).getText().toString());
        assertEquals("Kerala", ((EditText) back.findViewById(R.id.state)).getText().toString());
    }

    @Test
    public void registrationFormMarksEachFaultOnItsField() {
        DataScreen screen = fill("", "Anu", "rao@school.in", "9876543210", "Kerala");
        assertEquals(screen.getString(R.string.error_empty), helper(screen, R.id.teachername));
        assertNull(shadowOf(screen).getNextStartedActivity());

        ((EditText) screen.findViewById(R.id.studentname)).setText("");
        assertEquals(screen.getString(R.string.error_empty), helper(screen, R.id.studentname));

        // An address with no dot in its domain, a five-digit mobile number and a state of only a
        // space are each refused.
        screen = fill("Ms Rao", "Anu", "rao@school", "9876543210", "Kerala");
        assertEquals(screen.getString(R.string.error_email), helper(screen, R.id.emailid));
        screen = fill("Ms Rao", "Anu", "rao@school.in", "98765", "Kerala");
        assertEquals(screen.getString(R.string.error_mobile_no), helper(screen, R.id.mobileno));
        screen = fill("Ms Rao", "Anu", "rao@school.in", "9876543210", " ");
        assertEquals(screen.getString(R.string.error_empty), helper(screen, R.id.state));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void bookCodeIsPostedWithTheRegistrationAndTheAnswerShown() throws Exception {
        fill("Ms Rao", "Anu", "rao@school.in", "9876543210", "Kerala");
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class).setup().get();
        // The MPIC prefix is dropped and only the digits after it are sent as the code.
        enterCode(scanner, "MPIC12345");
        assertEquals("The code 12345 is not valid for this book", dialog());

        // The stub reports each request as method, path and body, and the body is jdata= followed
        // by URL-encoded JSON.
        String post = posts.poll(5, TimeUnit.SECONDS);
        assertTrue(post, post.startsWith("POST /apps/s1/checkcode jdata="));
        JSONObject jdata = new JSONObject(URLDecoder.decode(post.substring(post.indexOf('=') + 1), "UTF-8"));
        assertEquals("12345", jdata.getString("Code"));
        assertEquals("mypicture", jdata.getString("bookname"));
        assertEquals("device-7", jdata.getString("device_id"));
        assertEquals(111110, jdata.getInt("schoolcode"));
        assertEquals("Ms Rao", jdata.getString("teacherName"));
        assertEquals("rao@school.in", jdata.getString("email_id"));
        // Once the answer is shown, the screen opens the registration form and finishes.
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(DataScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void bookCodeScreenRefusesBadCodesAndRetriesWithoutNetworkOrServer() throws Exception {
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class).setup().get();
        // A code that is too short is refused before any request, and a code with another prefix
        // is refused as a different subject.
        enterCode(scanner, "MPIC1");
        assertEquals("Please Type Correct Code...", dialog());
        enterCode(scanner, "ABCD12345");
        assertEquals("App and Book are not of Same Subject", dialog());

        setNetwork(false);
        // A lower-case prefix is accepted. With no network the snackbar offers RETRY, which sends
        // the code once the network is back.
        enterCode(scanner, "mpic777");
        TextView retry = snackbar(scanner, "No Internet Connection");
        setNetwork(true);
        retry.performClick();
        assertEquals("The code 777 is not valid for this book", dialog());

        // Pointing at the closed port makes the request fail, and the failure is shown as a
        // snackbar.
        pointAt(down);
        SimpleScannerActivity offline = Robolectric.buildActivity(SimpleScannerActivity.class).setup().get();
        enterCode(offline, "MPIC12345");
        assertNotNull(snackbar(offline, "Something went wrong Please Try Again !!!"));
    }

    @Test
    public void deviceCodeIsCheckedWithTheServer() throws Exception {
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class).setup().get();
        // The info button opens a help dialog.
        code.findViewById(R.id.infobutton).performClick();
        assertTrue(dialog().startsWith("How to get the Code ?"));

        enterCode(code, "MPIC12345");
        // Unlike the book-code screen, this screen sends the whole code with its prefix,
        // form-encoded together with the device id.
        assertEquals("The code MPIC12345 is not registered for this device", dialog());
        String post = posts.poll(5, TimeUnit.SECONDS);
        assertTrue(post, post.startsWith("POST /apps/code_check/code_deviceid_new.php ")
                && post.contains("code=MPIC12345") && post.contains("deviceid=device-7"));

        InputMethodManager keyboard = (InputMethodManager) code.getSystemService(Context.INPUT_METHOD_SERVICE);
        code.findViewById(R.id.et_code).requestFocus();
        keyboard.showSoftInput(code.findViewById(R.id.et_code), 0);
        // A touch on the layout outside the field closes the keyboard.
        code.findViewById(R.id.code_layout).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void deviceCodeScreenRefusesBadCodesAndReportsNetworkAndServerFaults() throws Exception {
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class).setup().get();
        // MPIC alone has no digits and is refused.
        enterCode(code, "MPIC");
        assertEquals("Please Type Correct Code...", dialog());
        enterCode(code, "XYZW12345");
        assertEquals("App and Book are not of Same Subject", dialog());
        setNetwork(false);
        enterCode(code, "MPIC12345");
        assertNotNull(snackbar(code, "No Internet Connection"));

        setNetwork(true);
        pointAt(down);
        CodeActivity offline = Robolectric.buildActivity(CodeActivity.class).setup().get();
        enterCode(offline, "MPIC12345");
        assertNotNull(snackbar(offline, "Something went wrong Please Try Again !!!"));
    }

    @Test
    public void connectivityBroadcastReachesTheCodeScreenInFront() throws Exception {
        ActivityController<CodeActivity> controller = Robolectric.buildActivity(CodeActivity.class).setup();
        CodeActivity code = controller.get();
        ((EditText) code.findViewById(R.id.et_code)).setText("MPIC4242");
        setNetwork(false);
        code.findViewById(R.id.btn_ok).performClick();
        // The broadcast is what puts the offline snackbar on the screen in front.
        code.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        snackbar(code, "No Internet Connection");

        setNetwork(true);
        // When the network returns, the pending code is sent without another button press, and a
        // second later the offline snackbar is gone.
        code.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("The code MPIC4242 is not registered for this device", dialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(showing(code.getWindow().getDecorView(), "No Internet Connection"));

        // Paused screens must not react. After the code screen is paused and a paused scanner
        // screen is built, an offline broadcast shows the snackbar on neither.
        controller.pause();
        ActivityController<SimpleScannerActivity> scanner = Robolectric.buildActivity(SimpleScannerActivity.class).setup().pause();
        setNetwork(false);
        code.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(showing(code.getWindow().getDecorView(), "No Internet Connection"));
        assertNull(showing(scanner.get().getWindow().getDecorView(), "No Internet Connection"));
    }
}
