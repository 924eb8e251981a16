/*
 * Checks a saved session with the login server in the background and records the result in shared
 * static state. requestLogInWithSessionKey posts the session key stored in SharedPreferences to
 * MainActivity.loginAPI. On HTTP 200 it parses the reply, keeps the first account object in
 * accountJsonObj, saves the session key the server returned and sets isLogin. The two static
 * fields change only after the task finishes, not when the method returns.
 */
package com.dev.ipmat.LogIn;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dev.ipmat.MainActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogInHandler {
    //로그인 여부 확인
    public static boolean isLogin = false;
    /**
     * Holds element 0 of the login response array; stays null until a 200 response with parsable
     * JSON arrives.
     */
    public static JSONObject accountJsonObj = null;

    //세션을 preference에서 가져오는 함수
    public static String getSessionPreference(SharedPreferences pref) {
        // Gives an empty string when no key has been saved, so the request then posts an empty
        // session_key value.
        String session = pref.getString("session_key", "");
        return session;
    }

    //세션키를 이용해 서버로부터 User 정보 받는 코드
    public static void requestLogInWithSessionKey(final SharedPreferences pref) {
        pref.edit();

        class NetworkTask extends AsyncTask<Void, Void, String> {
            String url = MainActivity.loginAPI;
            /**
             * Written on the background thread and read in onPostExecute; stays 0 if the
             * connection throws, so the success branch is skipped.
             */
            int status;

            @Override
            protected void onPostExecute(String s) {
                if (status == 200) {
                    try {
                            // Only the first line of the body is parsed, and it must be a JSON
                            // array whose first element has a fields object with session_key.
                            JSONArray jArray = new JSONArray(s);
                            accountJsonObj = jArray.getJSONObject(0);
                            SharedPreferences.Editor editor = pref.edit();
                            // Replaces the stored key with the server's, so the next call sends
                            // the new one.
                            editor.putString("session_key", accountJsonObj.getJSONObject("fields").getString("session_key"));
                            editor.commit();
                            System.out.println("새 세션");
                            // A JSONException at any earlier step skips this, leaving isLogin
                            // unchanged.
                            isLogin = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    URL obj = new URL(url);
                    HttpURLConnection con;

                    System.out.println("로그인 서버의 응답1");
                    con = (HttpURLConnection) obj.openConnection();
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    OutputStream os = new BufferedOutputStream(con.getOutputStream());
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                    // The stored key is the only form field in the POST body.
                    writer.write("session_key=" + getSessionPreference(pref));
                    writer.flush();
                    writer.close();
                    os.close();

                    System.out.println("서버의 응답2");
                    con.connect();
                    // Blocks until the server's status line arrives.
                    status = con.getResponseCode();
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    con.connect();
                    if (status == 200) {
                        //통신 성공
                        result = con.getResponseMessage();
                        result = br.readLine();
                        br.close();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Stays empty when the status is not 200 or an exception is thrown before the body
                // is read.
                return result;
            }
        }
        NetworkTask networkTask = new NetworkTask();
        // The login state is updated only after the task completes, so callers cannot rely on
        // isLogin right after this returns.
        networkTask.execute();
    }
}
