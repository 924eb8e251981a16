/*
 * Handles drawer menu selections for the activity that created it. Each item either shows a toast
 * or opens another screen through startIntent, which closes the drawer first and then applies one
 * of three launch modes. Login state is read from and written to the static LogInHandler fields.
 * Logout also blanks session_key in the "account" preferences that MainActivity reads on start.
 * The constructor casts the context to AppCompatActivity and looks up main_drawer_layout, so it
 * must be built from an activity whose layout contains that drawer.
 */
package com.dev.ipmat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.ipmat.Exam.ExamListActivity;
import com.dev.ipmat.LogIn.LogInHandler;

import org.json.JSONException;

public class NavSelectListener implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Must be an AppCompatActivity, since several branches cast it to find views or finish the
     * current screen.
     */
    Context context;
    DrawerLayout drawerLayout;
    /**
     * Launch modes for startIntent: TOP adds FLAG_ACTIVITY_CLEAR_TOP, FINISH replaces the current
     * screen, and REMAIN keeps it on the back stack.
     */
    public static int ACTIVITY_TOP = 1;
    public static int ACTIVITY_FINISH = 2;
    public static int ACTIVITY_REMAIN = 3;

    public NavSelectListener(Context context) {
        this.context = context;
        drawerLayout = ((AppCompatActivity) context).findViewById(R.id.main_drawer_layout);
    }

    public void closeDrawer() {
        // Closes only when the drawer is open at the start edge.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * A type matching none of the three constants closes the drawer but starts nothing.
     */
    public void startIntent(Intent intent, int type) {
        closeDrawer();
        if (type == ACTIVITY_TOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else if (type == ACTIVITY_FINISH) {
            context.startActivity(intent);
            ((AppCompatActivity) context).finish();
        } else if (type == ACTIVITY_REMAIN) {
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int Id = item.getItemId();
        // Used only in the logout branch, to switch the drawer to offline mode.
        DrawerSetter ds = new DrawerSetter(context);
        switch (Id) {
            case R.id.category_signup:
                // A signed-in user is told to log out first, and the toast shows the account's pk
                // instead of opening sign-up.
                if (LogInHandler.isLogin) {
                    try {
                        Toast.makeText(context, LogInHandler.accountJsonObj.getString("pk") + " 님 새로 가입하시려면 로그아웃 해주세요.", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(context, SignUpActivity.class);
                    startIntent(intent, ACTIVITY_FINISH);
                }
                break;
            case R.id.category_about:
                // From AboutActivity the item opens the login screen instead; finish() is also
                // called after startIntent, so the current activity is finished in both branches.
                if (context instanceof AboutActivity) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startIntent(intent, ACTIVITY_FINISH);
                    ((AppCompatActivity) context).finish();
                } else {
                    Intent intent = new Intent(context, AboutActivity.class);
                    startIntent(intent, ACTIVITY_TOP);
                    ((AppCompatActivity) context).finish();
                }

                break;
            case R.id.category_login:
                if (LogInHandler.isLogin) {
                    Toast.makeText(context, "이미 로그인 해주셨습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    // Both branches open LoginActivity; when already on it, the current copy is
                    // finished so the new one replaces it.
                    if (context instanceof LoginActivity) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startIntent(intent, ACTIVITY_FINISH);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startIntent(intent, ACTIVITY_REMAIN);
                    }
                }
                break;
            case R.id.category_logout:
                if (LogInHandler.isLogin) {
                    try {
                        Toast.makeText(context, LogInHandler.accountJsonObj.getString("pk") + " 님 로그아웃 되셨습니당", Toast.LENGTH_SHORT).show();
                        // Blanks the stored session key in the same "account" preferences
                        // MainActivity reads on start.
                        SharedPreferences pref = context.getSharedPreferences("account", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("session_key", "");
                        NavigationView navigationView = ((AppCompatActivity) context).findViewById(R.id.main_navigation_view);
                        View nav_header = navigationView.getHeaderView(0);

                        TextView statusView = nav_header.findViewById(R.id.status);
                        TextView helpTextView = nav_header.findViewById(R.id.helpText);

                        // Committed before the static login state is reset and the screen changes,
                        // so the cleared key is saved before the activity finishes.
                        editor.commit();
                        LogInHandler.accountJsonObj = null;
                        LogInHandler.isLogin = false;
                        // Switches the drawer to offline mode through DrawerSetter after the
                        // static login state is cleared.
                        ds.setMode("offline");

                        if (context instanceof LoginActivity) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startIntent(intent, ACTIVITY_FINISH);
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startIntent(intent, ACTIVITY_FINISH);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "로그인이 되어있지 않아요..\n어서 가입해서 로그인해주세요~~", Toast.LENGTH_SHORT).show();
                }

                break;
            // Replaces the current screen even when it is already the food book list.
            case R.id.category_food_book:
                Intent intent = new Intent(context, FoodBookListActivity.class);
                startIntent(intent, ACTIVITY_FINISH);
                break;
            case R.id.category_my_test:
                startIntent( new Intent(context, ExamListActivity.class), ACTIVITY_FINISH);
                break;
            default:
                Toast.makeText(context, "준비 중.. ", Toast.LENGTH_SHORT).show();
                break;
        }

        // Returning false tells NavigationView not to show the tapped item as selected.
        return false;
    }
}
