/*
 * Exercises the account flows reached from the start screen under Robolectric, against the
 * database reached through FirebaseDatabase and a GreenMail SMTPS server started for each test.
 * The flows are creating an account, logging in, recovering a password by e-mail, updating or
 * registering on the account screen, and the refusals. Each test opens screens with fromStart,
 * accountScreen or start, fills fields with type, clicks buttons and idles the main looper. It
 * then checks the database through read, the preferences through prefs and the next started screen
 * through next. setUp must run first: it empties the database and points the mail properties at
 * the new server.
 */
package com.dorvolio.online.boardgames.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvolio.online.boardgames.ActivityBackground;
import com.dorvolio.online.boardgames.ActivityBaseNew;
import com.dorvolio.online.boardgames.ActivityChooseName;
import com.dorvolio.online.boardgames.MainActivity;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online.boardgames.missions.MissionsData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs from the start screen, against the in-memory database and a local SMTPS server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // GreenMail's SMTPS runs on the JDK's TLS
public class AccountJobsTest {
    static {
        // Mailer forces an SSL socket factory; this one trusts the local server's certificate.
        Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
    }

    /**
     * Started in setUp and stopped in tearDown, so each test gets a server with no received
     * messages.
     */
    private GreenMail mail;

    @Before
    public void setUp() {
        // Emptying the database means accounts such as maja or dora from another test are not
        // found.
        FirebaseDatabase.getInstance().getReference().removeValue();
        // A dynamic port avoids a port already in use; the actual port is known only after start
        // and is read below.
        ServerSetup smtps = ServerSetupTest.SMTPS.dynamicPort();
        smtps.setServerStartupTimeout(30000); // a busy machine
        mail = new GreenMail(smtps);
        // Creates the server user for the sending address, with its login and password.
        mail.setUser("noreply@app.example", "MAIL_USER_PLACEHOLDER", "MAIL_PASSWORD_PLACEHOLDER");
        mail.start();
        // These properties are set only after start, because getPort returns the port chosen when
        // the server started.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtps().getPort()));
    }

    @After
    public void tearDown() {
        mail.stop();
    }

    @Test
    public void createAccount() {
        // With the SIM country set to se, the country field starts at Sweden.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("se");
        ActivityChooseName screen = fromStart(ViewIds.btn_new_account, ActivityChooseName.class);
        TextView country = screen.findViewById(ViewIds.txt_country);
        assertEquals("Sweden", country.getText().toString());
        // Clicking the field opens a list dialog of countries, from which pick chooses Norway.
        country.performClick();
        pick(ShadowAlertDialog.getLatestAlertDialog(), "Norway");
        assertEquals("Norway", country.getText().toString());

        EditText password = type(screen, ViewIds.edt_password, "secret1");
        // The eye icon toggles: the first click drops the password mask, and the second puts a
        // PasswordTransformationMethod back.
        screen.findViewById(ViewIds.img_password_visible).performClick();
        assertNull(password.getTransformationMethod());
        screen.findViewById(ViewIds.img_password_visible).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        type(screen, ViewIds.edt_username, "Dora");
        // The database key is the lower-cased name, so the account typed as Dora is stored under
        // users/dora, with the name kept as typed inside it.
        screen.findViewById(ViewIds.btn_continue).performClick();
        idle();

        Map<String, Object> account = map(read("users/dora/account"));
        assertEquals("Dora", account.get("username"));
        assertEquals("secret1", account.get("password"));
        assertEquals("Norway", account.get("country"));
        assertEquals("NO", account.get("countryISO"));
        assertEquals("Dora", read("users/dora/username"));
        assertEquals("Dora", prefs().getString("myName", ""));
        assertEquals("yes", prefs().getString("isRegistered", ""));
        assertEquals(0, prefs().getInt("myExp", -1));
        // next consumes the started intent; myCountry then holds the ISO code NO of the picked
        // country, not the country's name.
        assertEquals(ActivityBackground.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("NO", prefs().getString("myCountry", ""));
        // Creating the account also leaves the Sudoku and Pairs boards to be made on background
        // threads, so the test waits for them before ending.
        awaitBoards();
    }

    @Test
    public void logIn() {
        // The seeded Maja account is read back into preferences: email, country, Chess stats,
        // experience, the claimed mission, and the friend and country lists all come from
        // seedAccount.
        seedAccount();
        ActivityAccountLogin screen = fromStart(ViewIds.btn_i_have_account, ActivityAccountLogin.class);
        type(screen, ViewIds.edt_username, "Maja");
        type(screen, ViewIds.edt_password, "secret1");
        screen.findViewById(ViewIds.btn_login).performClick();
        idle();

        assertEquals(ActivityBackground.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("Maja", prefs().getString("myName", ""));
        assertEquals("maja@example.org", prefs().getString("myEmail", ""));
        assertEquals("SE", prefs().getString("myCountry", ""));
        assertEquals(1250, prefs().getInt("ChessmyOnlinePoints", 0));
        assertEquals(7, prefs().getInt("ChessmyOnlineWins", 0));
        assertEquals(420, prefs().getInt("myExp", 0));
        // The completed-mission value Beginner becomes a preference of that name set to claimed,
        // and missionPoints is 1 for this seed.
        assertEquals("claimed", prefs().getString("Beginner", ""));
        assertEquals(1, prefs().getInt("missionPoints", 0));
        assertEquals(List.of("Oskar"), screen.loadSavedList());
        assertEquals(List.of("Sweden"), screen.loadCountryList());
        awaitBoards();
    }

    @Test
    public void forgotPassword() throws Exception {
        seedAccount();
        ActivityAccountLogin login = fromStart(ViewIds.btn_i_have_account, ActivityAccountLogin.class);
        login.findViewById(ViewIds.txt_forgot_password).performClick();
        Intent forgot = next(login);
        ActivityForgotPassword screen = start(forgot, ActivityForgotPassword.class);
        type(screen, ViewIds.edt_username, "Maja");
        type(screen, ViewIds.edt_email, "MAJA@example.org");
        screen.findViewById(ViewIds.btn_send_email).performClick();
        idle();

        assertTrue(screen.isFinishing());
        // Waits up to 20 seconds for delivery to the local server.
        assertTrue(mail.waitForIncomingEmail(20000, 1));
        jakarta.mail.internet.MimeMessage sent = mail.getReceivedMessages()[0];
        assertEquals("MAJA@example.org", sent.getAllRecipients()[0].toString());
        String body = new String(sent.getInputStream().readAllBytes());
        assertTrue(body, body.contains("Username: Maja") && body.contains("Password: secret1"));
        // Robolectric does not pass results between activities on its own, so the forgot screen's
        // result code is handed to the login screen, which then shows the toast.
        shadowOf(login).receiveResult(forgot, shadowOf(screen).getResultCode(), null);
        assertEquals("An e-mail has been sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountScreenUpdatesAndLogsOut() throws Exception {
        seedAccount();
        // Preferences as after a log-in, plus a saved friend list, so the update and log-out paths
        // have something to change and clear.
        prefs().edit().putString("myName", "Maja").putString("myPassword", "secret1")
                .putString("myEmail", "maja@example.org").putString("isRegistered", "yes").commit();
        ActivityBaseNew.Companion.saveList(context(), "list", new ArrayList<>(List.of("Oskar")));
        ActivityAccount screen = accountScreen();
        type(screen, ViewIds.edt_password, "newpass1");
        type(screen, ViewIds.edt_email, "maja@example.com");
        // Editing the fields makes the update button visible.
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.btn_update).getVisibility());
        screen.findViewById(ViewIds.btn_update).performClick();
        idle();
        assertEquals("newpass1", read("users/maja/account/password"));
        assertEquals("maja@example.com", read("users/maja/account/email"));
        assertEquals("newpass1", prefs().getString("myPassword", ""));
        assertEquals("maja@example.com", prefs().getString("myEmail", ""));

        // Log-out asks first: until the dialog's positive button is clicked, the name and the
        // saved list are kept.
        screen.findViewById(ViewIds.txt_logout).performClick();
        idle();
        assertEquals("Maja", prefs().getString("myName", ""));
        assertEquals(List.of("Oskar"), screen.loadSavedList());
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive).performClick();
        idle();
        // Confirming clears every preference and the saved list, then returns to the start screen.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(screen.loadSavedList().isEmpty());
        assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void guestRegistersOnAccountScreen() {
        // A guest has a name and country but no isRegistered, so updating creates the account
        // rather than changing one.
        prefs().edit().putString("myName", "Guest77").putString("myCountry", "FI").commit();
        ActivityAccount screen = accountScreen();
        type(screen, ViewIds.edt_password, "guestpw");
        type(screen, ViewIds.edt_email, "guest@example.org");
        screen.findViewById(ViewIds.btn_update).performClick();
        idle();
        // The guest's account is created under the lower-cased key guest77.
        Map<String, Object> account = map(read("users/guest77/account"));
        assertEquals("Guest77", account.get("username"));
        assertEquals("guestpw", account.get("password"));
        assertEquals("guest@example.org", account.get("email"));
        assertEquals("yes", prefs().getString("isRegistered", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusals() {
        // a taken name, bad names, a bad password on the new account screen
        seedAccount();
        ActivityChooseName create = fromStart(ViewIds.btn_new_account, ActivityChooseName.class);
        type(create, ViewIds.edt_password, "secret1");
        // Each name breaks a different rule: MAJA is taken because it matches the stored maja
        // regardless of case, Jo has 2 letters, Abcdefghijklmno has 15, ma.ja contains a dot, and
        // the last is a refused word. The name is the assertion message.
        for (String[] c : new String[][]{{"MAJA", "This username already exists"}, {"Jo", "Username minimum 3 letters!"},
                {"Abcdefghijklmno", "Username maximum 14 letters!"}, {"ma.ja", "Username cannot contain / . # [ ] $"},
                {"Hitlerfan", "Username not allowed"}}) {
            type(create, ViewIds.edt_username, c[0]);
            create.findViewById(ViewIds.btn_continue).performClick();
            idle();
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // A valid name with a five-character password breaks the 6 to 19 rule, so nothing is
        // written and no screen opens.
        type(create, ViewIds.edt_username, "Newbie");
        type(create, ViewIds.edt_password, "short");
        create.findViewById(ViewIds.btn_continue).performClick();
        idle();
        assertEquals("Password 6-19 characters", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());
        assertEquals("secret1", read("users/maja/account/password"));
        assertNull(read("users/newbie"));

        // wrong passwords, then the lockout
        ActivityAccountLogin login = start(new Intent(context(), ActivityAccountLogin.class), ActivityAccountLogin.class);
        type(login, ViewIds.edt_username, "Maja");
        for (int attempt = 1; attempt <= 4; attempt++) {
            // Each wrong password, such as wrong1x, is seven characters long, inside the 6 to 19
            // range.
            type(login, ViewIds.edt_password, "wrong" + attempt + "x");
            login.findViewById(ViewIds.btn_login).performClick();
            idle();
            // The first three attempts give the plain error; the fourth starts the lockout.
            assertEquals(attempt < 4 ? "Username or password is wrong"
                    : "You have entered wrong password too many times, please wait 5 minutes", ShadowToast.getTextOfLatestToast());
        }
        // password_tempban holds, as a string of milliseconds, when the lockout ends. The time
        // left must be over 4 minutes and at most 5, allowing for time spent in the test.
        long ban = Long.parseLong(prefs().getString("password_tempban", "0")) - System.currentTimeMillis();
        assertTrue(ban > 4 * 60 * 1000 && ban <= 5 * 60 * 1000);
        // The toast is reset so the next assertion sees only the toast that answers the correct
        // password.
        ShadowToast.reset();
        type(login, ViewIds.edt_password, "secret1");
        login.findViewById(ViewIds.btn_login).performClick();
        idle();
        // During the lockout even the right password is refused, no screen is started and no name
        // is stored.
        assertEquals("You have entered wrong password too many times, please wait 5 minutes", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", prefs().getString("myName", ""));

        // a name with an e-mail that is not its own: nothing is mailed
        ActivityForgotPassword forgot = start(new Intent(context(), ActivityForgotPassword.class), ActivityForgotPassword.class);
        type(forgot, ViewIds.edt_username, "Maja");
        type(forgot, ViewIds.edt_email, "someone@example.org");
        forgot.findViewById(ViewIds.btn_send_email).performClick();
        idle();
        assertEquals("Username and e-mail do not match", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());
        // A short wait is enough to show that no message arrives.
        assertFalse(mail.waitForIncomingEmail(300, 1));
    }

    // --- the user's side: screens, fields, the database as another client reads it

    private static void seedAccount() {
        MissionsData missions = new MissionsData();
        missions.setExp(420);
        missions.setCompletedList(new HashMap<>(Map.of("m1", "Beginner")));
        missions.setCountryList(new HashMap<>(Map.of("Sweden", "Sweden")));
        // Written under users/maja, the lower-cased key the screens look up. The Chess points
        // 1250, wins 7 and experience 420 are what logIn expects back.
        HagstromAccount user = new HagstromAccount(
                new Account("Maja", "secret1", null, "maja@example.org", null, "Sweden", "SE"),
                Map.of("Chess", new GameStats("Chess", "1250", "12", "7", "5")),
                Map.of("Oskar", "Oskar"), missions, "Maja");
        FirebaseDatabase.getInstance().getReference().child("users").child("maja").setValue(user);
    }

    /**
     * Builds the start screen, clicks the given button and starts the activity it launched,
     * checking that it is of the expected class.
     */
    private <T extends Activity> T fromStart(int button, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        return start(next(main), type);
    }

    private ActivityAccount accountScreen() {
        // Opens the home screen with the menuItem extra 4, and idles so its set-up work has run
        // before the account item is clicked.
        Intent intent = new Intent(context(), ActivityBackground.class).putExtra("menuItem", 4);
        ActivityBackground home = Robolectric.buildActivity(ActivityBackground.class, intent).setup().get();
        idle();
        home.findViewById(ViewIds.item_account).performClick();
        return start(next(home), ActivityAccount.class);
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        // Fails early when the intent targets another activity, then builds with the intent so its
        // extras reach the screen, and idles.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // screen; null means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Returns the field so a caller can check it further, as createAccount does with the password
     * mask.
     */
    private static EditText type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.setText(text);
        return field;
    }

    private static void pick(AlertDialog dialog, String item) {
        // Matches the item by its text and clicks its index, then idles so the click's handling
        // runs; an item not offered fails the test.
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /**
     * Reads a path once, as another client would. The callback comes through the main looper, so
     * idle runs it before the value is returned; an empty path gives null.
     */
    private static Object read(String path) {
        Object[] value = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        // The value's text is the failure message, showing what was stored instead of a map.
        assertTrue(String.valueOf(value), value instanceof Map);
        return (Map<String, Object>) value;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /**
     * Runs the work that is due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Sudoku and Pairs boards are made on background threads. */
    private static void awaitBoards() {
        // Polls the two preferences every 50 ms for up to 20 seconds. On time-out it falls through
        // to the assertions, which then fail on the empty values.
        long until = System.currentTimeMillis() + 20000;
        while ((prefs().getString("sudokuBoard", "").isEmpty() || prefs().getString("memoryBoard", "").isEmpty())
                && System.currentTimeMillis() < until) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The memory board must be a string of exactly 60 characters; the sudoku board need only
        // be non-empty.
        assertEquals(60, prefs().getString("memoryBoard", "").length());
        assertFalse(prefs().getString("sudokuBoard", "").isEmpty());
    }
}
