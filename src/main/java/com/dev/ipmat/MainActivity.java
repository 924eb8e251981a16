/*
 * Serves as the launch screen. On creation it starts a background fetch of the upload host and a
 * login attempt that sends the stored session key. It then opens the food book list on success or
 * the login screen otherwise, and finishes itself in both cases. Endpoint URLs are built once,
 * when the class loads, by appending paths to apiHost, and other classes read them as static
 * fields. S3Host is shared state that S3HostGetter overwrites when its request returns.
 * NetworkTask is a separate GET helper that returns a response body as text.
 */
package com.dev.ipmat;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dev.ipmat.LogIn.LogInHandler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity {

    //constant
    static String apiHost = System.getProperty("ipmat.apiHost", "http://203.0.113.10:8000/");
    /**
     * Starting value for S3Host, kept separately so the built-in default stays reachable after
     * S3Host is replaced.
     */
    public static String defaultS3Host= "https://uploads.example/";
    /**
     * Mutable: S3HostGetter.onPostExecute replaces it with the server-supplied host, so code
     * reading it before that request completes gets defaultS3Host.
     */
    public static String S3Host= defaultS3Host;
    /**
     * Each endpoint is apiHost plus a fixed path, computed once when the class initialises, so
     * reassigning apiHost later leaves these strings unchanged. apiHost reads the ipmat.apiHost
     * system property and falls back to a built-in default. It ends with a slash, so each path is
     * appended without one, e.g. apiHost + "member/login".
     */
    public static String foodBookReadAPI = apiHost + "food/foodBook/read/";
    public static String readRandomFoodAPI = apiHost + "food/readRandom";
    public static String readFromFoodBookAPI = apiHost + "food/read/from/";
    public static String signUpAPI = apiHost + "member/create";
    public static String loginAPI = apiHost + "member/login";
    public static String readAllFoodBookAPI = apiHost+"food/foodBook/readAll";
    public static String addFavortieAPI = apiHost + "member/addFavorite";
    public static String readTestRowsAPI = apiHost + "foodTest/question/read";
    public static String createExamAPI = apiHost + "foodTest/create";
    public static String readMyExamAPI = apiHost + "foodTest/readMyTest";
    public static String readExamDetailAPI = apiHost + "foodTest/read/detail";
    public static String createAnswerAPI = apiHost + "foodTest/create/answer";
    public static String readExamResultAPI = apiHost + "foodTest/result/read";
    public static String readExamParticipants = apiHost + "foodTest/participant/read";
    public static String readExamScoreFromExam = apiHost + "foodTest/result/score/read";
    public static String isExistFromHashId = apiHost + "foodTest/test/isExistFromHashId";
    public static String deleteExamAPI = apiHost + "foodTest/delete";

    public static String deleteExamParticipantAPI = apiHost + "foodTest/participant/delete";





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Captured by InitialLogin.onPostExecute to store the refreshed session key; the same
        // "account" file is read in doInBackground and cleared by NavSelectListener on logout.
        SharedPreferences pref = getSharedPreferences("account", MODE_PRIVATE);

        // Started before the login request; its result only updates the static S3Host and does not
        // decide which screen opens next.
        new S3HostGetter().execute();


        // Local task that posts the stored session key to loginAPI; the response code and body it
        // records decide the next screen.
        class InitialLogin extends AsyncTask<Void, Void, String> {
            /**
             * Stays 0 if the request throws before a response code is read, which onPostExecute
             * handles like any non-200 result.
             */
            int status;
            String url = loginAPI;

            @Override
            protected String doInBackground(Void... params) {
                URL object = null;
                HttpURLConnection connection = null;

                String json = "";
                try {
                    object = new URL(url);

                    SharedPreferences pref = getSharedPreferences("account", MODE_PRIVATE);

                    // Session key saved by an earlier login, sent form-encoded as
                    // session_key=<value>.
                    String session_key= LogInHandler.getSessionPreference(pref);

                    connection = (HttpURLConnection) object.openConnection();
                    connection.setRequestMethod("POST");
                    // setDoOutput(true) must come before getOutputStream so the POST body can be
                    // written.
                    connection.setDoOutput(true);
                    OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                    BufferedWriter write = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                    String temp = "session_key="+session_key;
                    write.write(temp);
                    write.flush();
                    write.close();
                    out.close();
                    connection.connect();
                    // Reading the response code sends the request; for error statuses
                    // getInputStream on the next line throws, so json stays empty and one of the
                    // catch branches runs.
                    status = connection.getResponseCode();
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    connection.connect();
                    if (status == 200) {
                        json = connection.getResponseMessage();
                        // Only the first line of the body is kept; onPostExecute parses that
                        // single line as a JSON array.
                        json = in.readLine();
                        in.close();
                    }
                } catch (FileNotFoundException e) {
                    System.err.println("로그인 과정에  FileNotFoundException 발생");
                    System.out.println("잘못된 로그인 정보");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return json;
            }

            @Override
            protected void onPostExecute(String s) {
                // Success path: sets the login flag and starts the food book list before parsing,
                // so a JSONException below leaves isLogin true and navigation already under way.
                if (status == 200) {
                    try {
                        LogInHandler.isLogin = true;
                        Intent intent = new Intent(MainActivity.this, FoodBookListActivity.class);
                        startActivity(intent);
                        finish();
                        System.out.println("자동 로그인 결과");

                        // The body is an array whose first element is the account; its
                        // fields.session_key replaces the stored key, e.g.
                        // [{"pk":"u1","fields":{"session_key":"abc"}}] stores abc.
                        JSONArray jArray = new JSONArray(s);
                        LogInHandler.accountJsonObj = jArray.getJSONObject(0);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("session_key", LogInHandler.accountJsonObj.getJSONObject("fields").getString("session_key"));
                        // commit writes synchronously, so the new key is saved before the task
                        // ends.
                        editor.commit();
                        System.out.println("새 세션");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any non-200 outcome, including 0 after an exception, clears the login flag
                    // and sends the user to LoginActivity.
                    LogInHandler.isLogin =false;
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
        new InitialLogin().execute();
    }





    /**
     * Performs a plain GET on url and returns the body with a newline after each line.
     */
    public class NetworkTask extends AsyncTask<Void, Void, String> {
        String url;
        ContentValues values;

        NetworkTask(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            StringBuffer json = new StringBuffer();
            try {
                // No request method is set, so HttpURLConnection uses its default of GET.
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                InputStream is = conn.getInputStream();
                //JSON을 받을 때
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = br.readLine()) != null) {
                    json.append(line).append('\n');
                }
                br.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns whatever was read before a failure, or an empty string if nothing was read.
            return json.toString();

        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A malformed or empty body only prints the JSONException.
                JSONArray jArray = new JSONArray(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
