/*
 * Drives the login, sign-up and session screens against the test server. It checks the login state
 * held in LogInHandler's static fields, the "account" preferences and the requests the server
 * recorded. Helpers read the stored session key and set up a member who has only that key left, so
 * start-up and re-login can be tested without a live login. Requests run in the background and
 * their results reach the screens later, so checks on replies wait through waitUntil.
 */
package com.dev.ipmat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.dev.ipmat.LogIn.LogInHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start, sign up, log in and re-login with the stored session. */
public class AccountTest extends Hosted {

    /**
     * The app keeps its session key under "session_key" in this preferences file, as the tests
     * below check after each login.
     */
    static SharedPreferences account() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    static String sessionKey() {
        // Returns "" when no key is stored, which the tests treat as logged out.
        return account().getString("session_key", "");
    }

    /** Waits long enough for a request that was sent to reach the stand-in. */
    static void settle() {
        // The condition turns true only once 300 ms of wall-clock time have passed. It is used
        // where a test checks that nothing happened, so there is no event to wait for.
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Logs a new member in, then leaves only the stored session key of that login behind. */
    static String storedSessionOf(String id) throws Exception {
        member(id, "pw");
        logIn(id, "pw");
        // Clears the in-memory login, so the app behaves as freshly launched with only the stored
        // key left in preferences.
        LogInHandler.isLogin = false;
        LogInHandler.accountJsonObj = null;
        return sessionKey();
    }

    @Test
    public void startWithoutSessionOpensLogin() {
        open(MainActivity.class);
        follow(LoginActivity.class);
        assertFalse(LogInHandler.isLogin);
        // Image URLs are the server's base URL followed by "images/".
        assertEquals(server.baseUrl() + "images/", MainActivity.S3Host);
    }

    @Test
    public void startWithStoredSessionLogsInAndReplacesTheKey() throws Exception {
        String stored = storedSessionOf("starter");

        open(MainActivity.class);
        follow(FoodBookListActivity.class);
        assertTrue(LogInHandler.isLogin);
        // Logging in through the stored key replaces it with a new key.
        assertNotEquals(stored, sessionKey());
        assertEquals("starter", LogInHandler.accountJsonObj.getString("pk"));
    }

    @Test
    public void signUpThenLogIn() {
        SignUpActivity signUp = open(SignUpActivity.class);
        type(signUp, R.id.idInput, "newcomer");
        type(signUp, R.id.pwInput, "s&e=c%ret");
        type(signUp, R.id.pwConfirmInput, "s&e=c%ret");
        signUp.findViewById(R.id.sign_up_button).performClick();
        follow(LoginActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("newcomer 라는 ID로 가입이 되셨습니다."));
        // Checks that the form body is URL-encoded: "s&e=c%ret" goes out as s%26e%3Dc%25ret, so
        // "&", "=" and "%" cannot split or corrupt the fields.
        assertTrue(server.requests.contains("POST /member/create id=newcomer&pw=s%26e%3Dc%25ret&birthYear=2000"));

        logIn("newcomer", "s&e=c%ret");
        assertTrue(LogInHandler.isLogin);
    }

    @Test
    public void signUpRefusesMissingOrUnconfirmedInputWithoutSending() {
        SignUpActivity signUp = open(SignUpActivity.class);
        String[][] cases = {
                {"", "pw", "pw", "아이디를 입력해주세요!"},
                {"someone", "", "", "비밀번호를 입력해주세요!"},
                {"someone", "pw", "other", "비밀번호를 한 번더 확인해주세요!"},
        };
        // Counting requests before the three clicks, and again after settle, proves that none of
        // the refused inputs sent a request.
        int sent = server.requests.size();
        for (String[] c : cases) {
            type(signUp, R.id.idInput, c[0]);
            type(signUp, R.id.pwInput, c[1]);
            type(signUp, R.id.pwConfirmInput, c[2]);
            signUp.findViewById(R.id.sign_up_button).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        settle();
        assertEquals(sent, server.requests.size());
    }

    @Test
    public void signUpWithTakenIdGivesDuplicateToast() throws Exception {
        member("taken", "pw");
        SignUpActivity signUp = open(SignUpActivity.class);
        type(signUp, R.id.idInput, "taken");
        type(signUp, R.id.pwInput, "other");
        type(signUp, R.id.pwConfirmInput, "other");
        signUp.findViewById(R.id.sign_up_button).performClick();
        // The duplicate reply arrives asynchronously, so the test polls for the toast and then
        // checks that no activity was started.
        assertTrue(waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("중복")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logInStoresSession() throws Exception {
        member("eater", "pw2");
        logIn("eater", "pw2");
        assertTrue(LogInHandler.isLogin);
        assertEquals("eater", LogInHandler.accountJsonObj.getString("pk"));
        assertFalse(sessionKey().isEmpty());
        assertEquals("eater 로 로그인 되셨습니다!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInRefusesEmptyFieldsAndUnknownMember() throws Exception {
        member("careful", "right");
        LoginActivity login = open(LoginActivity.class);
        // With both fields empty the id is reported first. Once the id is filled, the missing
        // password is reported.
        login.findViewById(R.id.login_button).performClick();
        assertEquals("아이디를 입력해주세요!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.idInput, "careful");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("비밀번호를 입력해주세요!", ShadowToast.getTextOfLatestToast());

        type(login, R.id.pwInput, "wrong");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("회원 정보가 없네요")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(LogInHandler.isLogin);
        // A failed login leaves the stored key empty.
        assertEquals("", sessionKey());
    }

    @Test
    public void reLogInWithStoredSession() throws Exception {
        String stored = storedSessionOf("returning");

        LogInHandler.requestLogInWithSessionKey(account());
        assertTrue(waitUntil(() -> LogInHandler.isLogin));
        assertEquals("returning", LogInHandler.accountJsonObj.getString("pk"));
        assertNotEquals(stored, sessionKey());
    }

    @Test
    public void reLogInWithUnknownSessionStaysLoggedOut() {
        // commit writes synchronously, so the key is in place before the request reads it.
        account().edit().putString("session_key", "unknown").commit();
        LogInHandler.requestLogInWithSessionKey(account());
        settle();
        assertFalse(LogInHandler.isLogin);
        assertNull(LogInHandler.accountJsonObj);
        // An unknown key is left in place rather than cleared, and both login fields stay unset.
        assertEquals("unknown", sessionKey());
    }
}
