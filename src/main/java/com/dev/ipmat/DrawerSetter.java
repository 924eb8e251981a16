/*
 * Wires an activity's toolbar and side drawer, and keeps the drawer header and the login and
 * logout entries in step with the static login flag. Every method casts the stored context to
 * AppCompatActivity and finds views by id, so that activity's layout must already hold the
 * toolbar, drawer layout and navigation view. setAuto is the usual entry point. setMode and
 * setTitleText can be called later to refresh the header or the title.
 */
package com.dev.ipmat;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dev.ipmat.LogIn.LogInHandler;

import org.json.JSONException;

public class DrawerSetter {

    /**
     * This is stored as a Context but cast to AppCompatActivity on each use, so any other kind of
     * context throws ClassCastException.
     */
    Context context;
    Menu menu;
    /**
     * Null means setAuto shows the default title. setAuto reads this only when it runs, while
     * setTitleText also writes the toolbar directly.
     */
    String titleText = null;

    public DrawerSetter(Context context){
        this.context = context;
        this.menu = null;
    }

    public DrawerSetter(Context context,Menu menu){
        this.context = context;
        this.menu = menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    /**
     * Inflates the drawer menu into the menu field, so a menu must first be given through the
     * constructor or setMenu. Unlike setMode, it only makes an entry visible and never hides one.
     */
    public void prepareOptions(){
        final NavigationView navigationView = ((AppCompatActivity)context).findViewById(R.id.main_navigation_view);
        View header = navigationView.getHeaderView(0);

        TextView status = header.findViewById(R.id.status);
        TextView helpTextView = header.findViewById(R.id.helpText);
        ((AppCompatActivity)context).getMenuInflater().inflate(R.menu.drawer,menu);
        MenuItem category_login = menu.findItem(R.id.category_login);
        MenuItem category_logout = menu.findItem(R.id.category_logout);

        if(LogInHandler.isLogin){

            try {
                status.setText(LogInHandler.accountJsonObj.getString("pk"));
                helpTextView.setText("ipmat. 오늘 나의 입맛을 돌게 해줄\n음식을 어서 찾아보세요.");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            category_logout.setVisible(true);
        } else {
            helpTextView.setText("ipmat. 어서 가입하시고 입맛 월드컵과\n입맛 문제지를 이용해보세요.");
            category_login.setVisible(true);

        }
    }

    public void createOptions(){

    }


    public void setAuto(){


        Toolbar toolbar = ((AppCompatActivity)context).findViewById(R.id.include);
        ((AppCompatActivity)context).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_menu_white_24dp));
        ((AppCompatActivity)context).getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTextView = toolbar.findViewById(R.id.toolbar_title);
        if(titleText == null){
            toolbarTextView.setText("ipmat. 오늘의 입맛은?");
        } else {
            toolbarTextView.setText(titleText);
        }

        final DrawerLayout drawerLayout = ((AppCompatActivity) context).findViewById(R.id.main_drawer_layout);
        NavigationView navigationView = ((AppCompatActivity)context).findViewById(R.id.main_navigation_view);
        // The toggle ties the toolbar's navigation button to opening and closing the drawer, and
        // it gets drawer events once it is added as a listener at the end.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle((Activity) context,drawerLayout,toolbar,R.string.open,R.string.closed);

        View header = navigationView.getHeaderView(0);
        TextView status = header.findViewById(R.id.status);
        TextView helpTextView = header.findViewById(R.id.helpText);

        toolbar.inflateMenu(R.menu.drawer);
        MenuItem category_login = navigationView.getMenu().findItem(R.id.category_login);
        MenuItem category_logout = (navigationView.getMenu().findItem(R.id.category_logout));
        MenuItem category_food_book = (navigationView.getMenu().findItem(R.id.category_food_book));

        // These strings must match setMode's literals exactly, because any other value leaves the
        // header and entries untouched.
        if(LogInHandler.isLogin) {
            setMode("online");

        } else{
            setMode("offline");
        }



        navigationView.setNavigationItemSelectedListener(new NavSelectListener(context));
        drawerLayout.addDrawerListener(mDrawerToggle);

    }

    /**
     * For "offline", shows the offline status and the login entry. For "online", shows the pk of
     * the stored account object and the logout entry. If reading pk throws, the trace is printed
     * and the entries are still swapped.
     */
    public void setMode(String mode){
        NavigationView navigationView = ((AppCompatActivity)context).findViewById(R.id.main_navigation_view);
        View header = navigationView.getHeaderView(0);
        TextView status = header.findViewById(R.id.status);
        TextView helpTextView = header.findViewById(R.id.helpText);


        MenuItem category_login = navigationView.getMenu().findItem(R.id.category_login);
        MenuItem category_logout = (navigationView.getMenu().findItem(R.id.category_logout));


        if(mode.equals("offline")){
            status.setText("오프라인 상태");
            helpTextView.setText("ipmat. 어서 가입하시고 입맛 월드컵과\n입맛 문제지를 이용해보세요.");
            category_login.setVisible(true);
            category_logout.setVisible(false);

        } else if(mode.equals("online")){

            try {
                status.setText(LogInHandler.accountJsonObj.getString("pk"));
                helpTextView.setText("ipmat. 오늘 나의 입맛을 돌게 해줄\n음식을 어서 찾아보세요.");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            category_login.setVisible(false);
            category_logout.setVisible(true);

        }

    }

    public String getTitleText() {
        return titleText;
    }

    /**
     * Stores the title for later setAuto calls and also writes it to the toolbar title view, so it
     * needs the toolbar layout to be set already.
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;

        Toolbar toolbar = ((AppCompatActivity)context).findViewById(R.id.include);

        TextView toolbarTextView = toolbar.findViewById(R.id.toolbar_title);
        toolbarTextView.setText(titleText);
    }
}
