/*
 * Shows one exam's questions and submits the user's answers. onCreate builds the detail URL from
 * the launching intent's examId or hashId and starts ExamRowGetter, whose response fills the title
 * and the question list through QuestionRowListAdapter. The submit button, wired in
 * InitializeLayout, checks that itemArray is loaded and that no answer_food_id is -1. It then
 * posts the answers as URL-encoded JSON via SubmitToCreate and returns to ExamListActivity without
 * waiting for the reply. itemArray is the state shared by the loader and the submit handler.
 */
package com.dev.ipmat.Exam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.ipmat.DrawerSetter;
import com.dev.ipmat.LogIn.LogInHandler;
import com.dev.ipmat.MainActivity;
import com.dev.ipmat.Network.MyNetworkRequest;
import com.dev.ipmat.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamDetailActivity extends AppCompatActivity {
    /**
     * Assigned in InitializeLayout, which onCreate calls before the request starts, so it is set
     * by the time the response is handled.
     */
    ListView listView;
    QuestionRowListAdapter questionRowListAdapter;
    /**
     * Stays null until ExamRowGetter parses a response; checkValidation treats null as still
     * loading.
     */
    ArrayList<QuestionRowItem> itemArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_detail_main);

        // Runs before the request so listView and the submit handler exist before any response
        // arrives.
        InitializeLayout();
        String loadAPI = MainActivity.readExamDetailAPI;
        System.out.println(loadAPI);
        TextView title = findViewById(R.id.exam_title);
        String params = "";
        // examId takes precedence over hashId; with neither extra, params stays empty and the URL
        // ends in a bare question mark. Example: examId 7 gives readExamDetailAPI?examId=7.
        if(getIntent().getExtras().containsKey("examId")){
            params = "examId="+getIntent().getExtras().getInt("examId");
            System.out.println(params);
        } else if(getIntent().getExtras().containsKey("hashId")){
            params = "hashId="+getIntent().getExtras().getString("hashId");
            System.out.println(params);
        }
        loadAPI = loadAPI + "?" + params;
        // The third argument is empty because the parameters already travel in the query string of
        // the GET URL.
        new ExamRowGetter(loadAPI, "GET", "").execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.appbar_action, menu);
        return true;
    }

    public class ExamRowGetter extends MyNetworkRequest {
        public ExamRowGetter(String _url, String _method, String _params) {
            super(_url, _method, _params);
        }

        /**
         * Expects an object with a title string and a questions array whose entries carry
         * question_id, question_index, and left_food and right_food objects with id and food_name.
         * A missing key throws JSONException, which is printed, leaving the list with the rows
         * added so far.
         */
        @Override
        protected void onPostExecute(String response) {
            System.out.println(1);
            try {
                JSONObject jsonObject = new JSONObject(response);
                TextView title = findViewById(R.id.exam_title);
                title.setText(jsonObject.getString("title"));
                JSONArray jsonArray = jsonObject.getJSONArray("questions");
                itemArray = new ArrayList<QuestionRowItem>();
                // The count passed to the adapter is never below 1: zero questions give 1, five
                // give 5.
                questionRowListAdapter = new QuestionRowListAdapter(ExamDetailActivity.this, itemArray, jsonArray.length()>=1?jsonArray.length():1);
                listView.setAdapter(questionRowListAdapter);
                // itemArray is filled after it was handed to the adapter, so notifyDataSetChanged
                // follows each add to refresh the list.
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject tempJsonObject = jsonArray.getJSONObject(i);
                    itemArray.add(new QuestionRowItem(
                            tempJsonObject.getInt("question_id"),
                            tempJsonObject.getInt("question_index"),
                            tempJsonObject.getJSONObject("left_food").getInt("id"),
                            tempJsonObject.getJSONObject("left_food").getString("food_name"),
                            tempJsonObject.getJSONObject("right_food").getInt("id"),
                            tempJsonObject.getJSONObject("right_food").getString("food_name")
                    ));
                    questionRowListAdapter.notifyDataSetChanged();
                }
                // Also runs when questions is empty and the loop body never executes.
                questionRowListAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called once from onCreate; sets up the drawer, the toolbar title and the list view, and
     * attaches the submit handler.
     */
    public void InitializeLayout(){
        DrawerSetter drawerSetter = new DrawerSetter(this);
        drawerSetter.setAuto();
        Toolbar toolbar = findViewById(R.id.include);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("친구의 입맛을 맞춰보세요");
        listView = findViewById(R.id.question_list);
        AppCompatButton submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {

            // An answer_food_id of -1 marks an unanswered question. An empty list passes. Until
            // ExamRowGetter has set itemArray, the user is asked to wait.
            public boolean checkValidation(){
                if(itemArray==null){
                    Toast.makeText(ExamDetailActivity.this, "잠시만 로딩될 때 까지 기다려주세요.", Toast.LENGTH_SHORT).show();
                    return false;
                }
                for(int i=0;i<itemArray.size();i++){
                    if(itemArray.get(i).answer_food_id==-1){
                        Toast.makeText(ExamDetailActivity.this, "모든 문제를 풀어주세요.", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void onClick(View v) {
                // Nothing is sent unless checkValidation passes; a failure only shows its toast
                // and logs a line.
                if(checkValidation()){
                    // 문제 풀기 API 호출하기
                    JSONObject jsonObject = new JSONObject();

                    try {
                        // Stays empty when nobody is logged in; otherwise it holds the account's
                        // pk.
                        String participant="";
                        if(LogInHandler.isLogin){
                            participant = LogInHandler.accountJsonObj.getString("pk");
                        }
                        // Both keys are preset to false so the body always carries them; the
                        // branch below overwrites exactly one of them.
                        jsonObject.put("examId", false);
                        jsonObject.put("examHashId", false);
                        // Same precedence as onCreate: examId if present, else the hashId extra.
                        if(getIntent().getExtras().containsKey("examId")){
                            jsonObject.put("examId", getIntent().getExtras().getInt("examId"));
                        } else{
                            jsonObject.put("examHashId", getIntent().getExtras().getString("hashId"));
                        }
                        jsonObject.put("participant", participant);
                        JSONArray jsonArray = new JSONArray();
                        for(int i=0;i<itemArray.size();i++){
                            // After checkValidation no row holds -1, so every question is added
                            // here; the check keeps unanswered rows out regardless.
                            if(itemArray.get(i).answer_food_id!=-1){
                                JSONObject tempJsonObject = new JSONObject();
                                tempJsonObject.put("question_id", itemArray.get(i).id);
                                tempJsonObject.put("left_food_id", itemArray.get(i).left_food_id);
                                tempJsonObject.put("right_food_id", itemArray.get(i).right_food_id);
                                tempJsonObject.put("answer_food_id", itemArray.get(i).answer_food_id);
                                // Putting at the current length appends, so the array keeps the
                                // order of itemArray.
                                jsonArray.put(jsonArray.length(), tempJsonObject);
                            }
                        }
                        jsonObject.put("questions", jsonArray);
                        System.out.println("data="+jsonObject.toString());
                        // The body is data= followed by the URL-encoded JSON, so characters such
                        // as a brace arrive encoded, e.g. { becomes %7B.
                        new SubmitToCreate(MainActivity.createAnswerAPI, "POST",
                                "data="+Uri.encode(jsonObject.toString())).execute();
                        // Navigation starts right after execute, without waiting for the reply; a
                        // failed submit shows up only in SubmitToCreate's log output.
                        Intent intent = new Intent(ExamDetailActivity.this, ExamListActivity.class);
                        // 기존 ExamListActivity 위에 쌓인 Activity들을 정리
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Together with FLAG_ACTIVITY_CLEAR_TOP this removes the answered exam
                        // from the back stack.
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else{
                    System.out.println("Exam Creating is invalid");
                }
            }
        });
    }

    /**
     * Only prints the server's reply; nothing on screen depends on it.
     */
    public class SubmitToCreate extends MyNetworkRequest {
        public SubmitToCreate(String _url, String _method, String _params) {
            super(_url, _method, _params);
        }

        @Override
        protected void onPostExecute(String response) {
            System.out.println(response);
        }
    }
}
