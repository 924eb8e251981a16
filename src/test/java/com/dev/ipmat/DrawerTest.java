/*
 * Checks the navigation drawer shown on the app's screens. It covers the header status text, which
 * of the login and logout items are visible, and the toast or activity each item gives. It also
 * checks the about screen's texts. Items are triggered through the menu as a tap would trigger
 * them, and started activities are read back one at a time with nextStarted.
 */
package com.dev.ipmat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import com.dev.ipmat.Exam.ExamListActivity;
import com.dev.ipmat.LogIn.LogInHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Drawer navigation, logout and the about screen. */
public class DrawerTest extends Hosted {

    static NavigationView drawer(Activity activity) {
        return activity.findViewById(R.id.main_navigation_view);
    }

    static String header(Activity activity, int id) {
        // Reads a text from the drawer's first header view, such as the member id or "오프라인 상태".
        return ((TextView) drawer(activity).getHeaderView(0).findViewById(id)).getText().toString();
    }

    static void select(Activity activity, int item) {
        // Runs the item's selection action with no flags, as a tap on the item would.
        drawer(activity).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void loggedInDrawerShowsMemberAndLogsOut() throws Exception {
        member("drawer", "pw");
        FoodBookListActivity screen = logIn("drawer", "pw");
        Menu menu = drawer(screen).getMenu();
        assertEquals("drawer", header(screen, R.id.status));
        assertTrue(menu.findItem(R.id.category_logout).isVisible());
        assertFalse(menu.findItem(R.id.category_login).isVisible());

        // While logged in, the sign-up and login items only show a toast.
        select(screen, R.id.category_signup);
        assertEquals("drawer 님 새로 가입하시려면 로그아웃 해주세요.", ShadowToast.getTextOfLatestToast());
        select(screen, R.id.category_login);
        assertEquals("이미 로그인 해주셨습니다.", ShadowToast.getTextOfLatestToast());

        // Logout clears the login flag and the stored key, resets the header and swaps the two
        // items. It then finishes this screen and opens LoginActivity.
        select(screen, R.id.category_logout);
        assertFalse(LogInHandler.isLogin);
        assertEquals("", AccountTest.sessionKey());
        assertEquals("오프라인 상태", header(screen, R.id.status));
        assertTrue(menu.findItem(R.id.category_login).isVisible());
        assertFalse(menu.findItem(R.id.category_logout).isVisible());
        assertTrue(screen.isFinishing());
        follow(LoginActivity.class);
    }

    @Test
    public void loggedOutDrawerItemsOpenTheirScreens() {
        AboutActivity about = open(AboutActivity.class);
        assertEquals("오프라인 상태", header(about, R.id.status));
        assertTrue(drawer(about).getMenu().findItem(R.id.category_login).isVisible());

        // Pairs each menu id with the activity the test expects it to start from AboutActivity;
        // there, the about item leads to LoginActivity.
        Object[][] items = {
                {R.id.category_signup, SignUpActivity.class},
                {R.id.category_about, LoginActivity.class},
                {R.id.category_login, LoginActivity.class},
                {R.id.category_food_book, FoodBookListActivity.class},
                {R.id.category_my_test, ExamListActivity.class},
        };
        for (Object[] item : items) {
            select(about, (Integer) item[0]);
            // Each selection starts one activity, and each check reads back one started intent, so
            // items and checks stay paired in order.
            assertEquals(((Class<?>) item[1]).getName(), nextStarted().getComponent().getClassName());
        }
        LoginActivity login = open(LoginActivity.class);
        select(login, R.id.category_about);
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logout while logged out gives only a toast.
        select(login, R.id.category_logout);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("로그인이 되어있지 않아요"));
    }

    @Test
    public void aboutShowsVersionAndContacts() {
        AboutActivity about = open(AboutActivity.class);
        assertEquals("version : 1.0", ((TextView) about.findViewById(R.id.app_content)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.food_and_creator_content)).getText().toString().contains("@instaID"));
        assertTrue(((TextView) about.findViewById(R.id.dev_content)).getText().toString().contains("E-mail"));
    }
}
