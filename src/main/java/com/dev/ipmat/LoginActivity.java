/*
 * Runs the login screen. It checks that both fields are filled, then posts them as form data to
 * the login endpoint on a background task. On a 200 reply it stores the returned account object in
 * the shared login holder, saves its session key to private preferences and moves to the food book
 * list. The sign-up button opens sign-up only while no one is logged in.
 */
package com.dev.ipmat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dev.ipmat.LogIn.LogInHandler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        InitializeLayout();
    }

    public void InitializeLayout(){
        // Drawer setup runs after setContentView because it finds its views by id in this layout.
        new DrawerSetter(this).setAuto();

        ImageView login_logo = findViewById(R.id.login_logo);
        login_logo.setImageResource(R.mipmap.ic_launcher_dm_icon_light);

        AppCompatButton login_button = findViewById(R.id.login_button);
        AppCompatButton sign_up_button = findViewById(R.id.sign_up_button);

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText idInput = findViewById(R.id.idInput);
                EditText pwInput = findViewById(R.id.pwInput);
                String id = idInput.getText().toString();
                String pw = pwInput.getText().toString();

                // The id is checked before the password, so with both blank only the id prompt
                // shows and the id field gets focus.
                if(!id.equals("") && !pw.equals("")){

                    String url = MainActivity.loginAPI;
                    new NetworkTask(url,id,pw).execute();
                } else if(id.equals("")){
                    idInput.requestFocus();
                    Toast.makeText(getApplicationContext(),"아이디를 입력해주세요!",Toast.LENGTH_SHORT).show();

                } else if(pw.equals("")){
                    pwInput.requestFocus();
                    Toast.makeText(getApplicationContext(),"비밀번호를 입력해주세요!",Toast.LENGTH_SHORT).show();
                }
            }
        });

        sign_up_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While logged in, sign-up is refused, and the message names the current account's
                // pk.
                if(LogInHandler.isLogin){
                    try {
                        Toast.makeText(getApplicationContext(),LogInHandler.accountJsonObj.getString("pk")+" 님 새로 가입하시려면 로그아웃 해주세요.",Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Context context = getApplicationContext();
                    Intent intent = new Intent(context,SignUpActivity.class);
                    startActivity(intent);
                    // finish removes the login screen, so going back from sign-up does not return
                    // here.
                    finish();
                }
            }
        });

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
            // Stays empty if the request fails, and onPostExecute then fails to parse it and shows
            // the not-found toast.
            String html = "";

            try{
                URL url = new URL(this.url);
                System.out.println("로그인 서버의 응답");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);


                BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
                BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(out, "UTF-8"));
                // 폼 데이터로 보내므로 값은 URL 인코딩
                writer.write("id="+URLEncoder.encode(id, "UTF-8")+"&pw="+URLEncoder.encode(pw, "UTF-8"));
                writer.flush();
                writer.close();//버퍼를 받아줌
                out.close();

                System.out.println("서버의 응답");
                // Writing the body already opened the connection, so connect has no further effect
                // here.
                conn.connect();

                status = conn.getResponseCode();
                // For a non-200 reply, this status text, not the body, is what onPostExecute
                // receives.
                html = conn.getResponseMessage();

                if(status == 200) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // Only the first line of the body is read, so the server's JSON array must fit
                    // on one line.
                    html = in.readLine();
                    in.close();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return html;
        }

        @Override
        protected void onPostExecute(String s) {

            try {
                // Parsing comes before the status check. A reply that is not a JSON array, or is
                // an empty array, throws and falls into the catch with the not-found toast.
                LogInHandler.accountJsonObj = (new JSONArray(s)).getJSONObject(0);

                if(status == 200){
                    Intent intent = new Intent(getApplicationContext(),FoodBookListActivity.class);
                    // startActivity only queues the next screen, so its drawer reads the login
                    // flag after the flag is set at the end of this block.
                    startActivity(intent);
                    finish();

                    Toast.makeText(getApplicationContext(),id + " 로 로그인 되셨습니다!",Toast.LENGTH_LONG).show();

                    SharedPreferences account = getSharedPreferences("account",MODE_PRIVATE);
                    SharedPreferences.Editor editor = account.edit();
                    // The key comes from fields.session_key of the first account object, and
                    // commit writes it synchronously. A missing key throws into the not-found
                    // toast after the screen switch has already been queued.
                    editor.putString("session_key",LogInHandler.accountJsonObj.getJSONObject("fields").getString("session_key"));
                    editor.commit();

                    LogInHandler.isLogin = true;

                }else {
                    Toast.makeText(getApplicationContext(), id+"회원 정보가 없네요..\n다르게 입력해보시겠어요?ㅜㅜ",Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(),id + "회원 정보가 없네요..\n다르게 입력해보시겠어요?ㅜㅜ",Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
