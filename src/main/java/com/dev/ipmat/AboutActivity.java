/*
 * Builds the about screen: once the layout is inflated, the shared drawer and toolbar are set up,
 * then three text views are filled with the installed version name and fixed credit and contact
 * text. The nested network task and the options-menu hook do no work of their own.
 */
package com.dev.ipmat;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_main);
        InitializeLayout();
    }

    public void InitializeLayout(){
        // The drawer helper finds the toolbar and navigation views by id, so it must run after
        // setContentView.
        new DrawerSetter(this).setAuto();

        TextView app_content = findViewById(R.id.app_content);
        TextView food_and_creator_content = findViewById(R.id.food_and_creator_content);
        TextView dev_content = findViewById(R.id.dev_content);

        String version = "version : ";

        // If the package lookup fails, the label keeps only its prefix and the screen still shows
        // text instead of crashing.
        try {
            version+=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        app_content.setText(version);

        food_and_creator_content.setText("음식사진은 주로 실제 친구나 인스타그램 (#먹스타그램)에서 지원받고 있어요\n" +
                "혹시 원하신다면 기꺼이 여러분의 음식사진도 넣어드릴 수 있어요!!!\n" +
                "많이 지원해주세요. Instagram으로 연락 주셔도 되고, E-mail로 연락주셔도 됩니다.\n" +
                "멋있게 @instaID 로 출처도 남겨드린다구요!!");

        dev_content.setText("개발자에게 앱에 대한 버그 리포트, 건의사항, 크리에이터 지원 등등 무엇이든 좋으니 연락주셔도 됩니다\n" +
                "Instagram - @example_dev\n" +
                "E-mail - developer@mail.example\n" +
                "Blog - https://blog.example/");
    }

    public class NetworkTask extends AsyncTask<Void,Void,String> {
        String pw;
        String url;
        String id;
        int status;

        NetworkTask(String url, String id, String pw){
            this.url = url;
            this.id = id;
            this.pw = pw;
        }

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Returning true lets the menu show, but no items are added to it here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
