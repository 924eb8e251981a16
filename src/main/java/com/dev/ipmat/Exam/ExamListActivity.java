/*
 * Lists the logged-in user's exams and routes to creating, answering or viewing results. onCreate
 * sets up the layout, then, only when logged in, posts the account pk and fills the list from the
 * JSON array reply. The menu opens QuestionRowListActivity or a dialog that checks a
 * five-character hash ID with the server before opening ExamDetailActivity. Tapping a row queries
 * the exam's participants and, once the reply parses, opens ExamResultActivity with the exam id,
 * title and member id. itemArray is shared by the loader and the row click handler.
 */
package com.dev.ipmat.Exam;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class ExamListActivity extends AppCompatActivity {

    Context context;
    ListView listView;
    ExamListAdapter examListAdapter;
    ArrayList<ExamItem> itemArray;
    int totalSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_list_main);

        //Layout INIT
        InitializeLayout();



        String url = MainActivity.readMyExamAPI;
        // When logged out, no request is made and the list is never set up.
        if(LogInHandler.isLogin){
            try {
                // The account pk is URL-encoded as the id parameter, e.g. a pk of a b becomes
                // id=a%20b.
                new ExamListGetter(url, "POST", "id="+
                        Uri.encode(LogInHandler.accountJsonObj.getString("pk"))).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public class ExamListGetter extends MyNetworkRequest {
        public ExamListGetter(String _url, String _method, String _params) {
            super(_url, _method, _params);
        }

        /**
         * Expects a JSON array of exams; a parse error or missing key prints the stack trace and
         * keeps the rows already added.
         */
        @Override
        protected void onPostExecute(String response) {
            try {
                responseJSONArray = new JSONArray(response);
                // Replaces the list and adapter made in InitializeLayout; the click listener reads
                // the itemArray field at click time, so it indexes this new list.
                itemArray = new ArrayList<ExamItem>();
                // The adapter count is never below 1: an empty array gives 1.
                examListAdapter = new ExamListAdapter(ExamListActivity.this, itemArray, responseJSONArray.length()<1?1:responseJSONArray.length());
                listView.setAdapter(examListAdapter);
                // An empty reply reveals the help text and skips the loop; nothing here hides it
                // again.
                if(responseJSONArray.length()==0){
                    TextView helpText = findViewById(R.id.helpText);
                    helpText.setVisibility(View.VISIBLE);
                    return;
                }
                for (int i = 0; i < responseJSONArray.length(); i++) {
                    JSONObject tempObject = responseJSONArray.getJSONObject(i);
                    // A row is skipped only when its type is participant and its author equals the
                    // user's own pk; a participant row with another author is kept.
                    if(tempObject.getString("type").equals("participant") &&
                            tempObject.getString("author").equals(LogInHandler.accountJsonObj.getString("pk"))){
                        continue;
                    }
                    itemArray.add(new ExamItem(
                            tempObject.getString("title"),
                            tempObject.getString("type"),
                            tempObject.getString("hashId"),
                            tempObject.getInt("exam_id"),
                            tempObject.getString("author"),
                            tempObject.getInt("numOfParticipants")
                    ));
                    examListAdapter.notifyDataSetChanged();
                }
                // Also covers the case where every row was skipped.
                examListAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.appbar_exam, menu);
        return true;
    }

    /**
     * Handles the create action and the hash-ID dialog; every path except create falls through to
     * the superclass result.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        if(id==R.id.exam_to_create){
           Intent intent = new Intent(ExamListActivity.this, QuestionRowListActivity.class);
           startActivity(intent);
           return true;
        } else if(id==R.id.exam_from_friend){
            // 콜백 받을 대화상자 생성
            AlertDialog.Builder alert = new AlertDialog.Builder(ExamListActivity.this);
            alert.setTitle("친구의 입맛 문제지 풀러오기");
            alert.setMessage("친구의 입맛 문제지 제목에 있는 5글자짜리 아이디를 입력해주세요.");
            // Set an EditText view to get user input
            final EditText et = new EditText(ExamListActivity.this);
            et.setHint("5글자의 문제지 ID");
            // Caps input at five characters; shorter text is still accepted and sent.
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            alert.setView(et);

            alert.setPositiveButton("불러오기", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int whichButton) {
                    System.out.println("Yes Btn Click");
                    String inputValue = et.getText().toString();
                    System.out.println(inputValue);
                    dialog.dismiss();
                    // Sends the typed text as hashId, unencoded, and opens the exam only when the
                    // server answers with status 200.
                    new MyNetworkRequest(MainActivity.isExistFromHashId, "POST",
                            "hashId="+et.getText().toString()){
                        @Override
                        protected void onPostExecute(String response) {
                            if(status==200){
                                Intent intent = new Intent(ExamListActivity.this, ExamDetailActivity.class);
                                // The detail screen receives hashId rather than examId, so
                                // ExamDetailActivity loads and submits by hash.
                                intent.putExtra("hashId", et.getText().toString());
                                startActivity(intent);
                            } else{
                                Toast.makeText(ExamListActivity.this, "해당 ID의 문제가 존재하지 않습니다.\n다시 한 번 확인해주세요.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                }
            });

            alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Canceled.
                    dialog.dismiss();
                }
            });

            alert.show();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Logged in, it builds an empty list with a placeholder count of 15 and a row click handler;
     * logged out, it shows only a two-line login hint and listView stays null.
     */
    public void InitializeLayout(){
        DrawerSetter drawerSetter = new DrawerSetter(this);
        drawerSetter.setAuto();
        // This helpText is the R.id.title view, not the R.id.helpText view shown on an empty
        // reply.
        TextView helpText = findViewById(R.id.title);
        helpText.setSingleLine(true);
        helpText.setText("> 우측버튼을 이용해 입맛문제지를 추가해보세요.");
        if(LogInHandler.isLogin){
            itemArray = new ArrayList<ExamItem>();
            listView = findViewById(R.id.exam_list);
            examListAdapter = new ExamListAdapter(ExamListActivity.this, itemArray, 15);
            listView.setAdapter(examListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Tapping a row first posts the exam's examId to the participants endpoint;
                    // navigation happens only if the reply parses as a JSON object, whose contents
                    // are not otherwise used.
                    new MyNetworkRequest(MainActivity.readExamParticipants, "POST",
                            "examId="+itemArray.get(position).exam_id){
                        @Override
                        protected void onPostExecute(String response) {
                            try {
                                System.out.println(response);
                                JSONObject jsonObject = new JSONObject(response);
                                try {
                                    Intent intent = new Intent(ExamListActivity.this, ExamResultActivity.class);
                                    intent.putExtra("examId", itemArray.get(position).exam_id);
                                    intent.putExtra("examTitle", itemArray.get(position).exam_title);
                                    // memberId is the logged-in pk; a JSONException here cancels
                                    // the navigation.
                                    intent.putExtra("memberId", LogInHandler.accountJsonObj.getString("pk"));
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }.execute();
                }
            });
        } else{
            helpText.setSingleLine(false);
            helpText.setText("친구, 연인끼리 입맛을 알아보세요.\n* 이 기능은 로그인 후 사용 가능합니다!");
        }
    }
}
