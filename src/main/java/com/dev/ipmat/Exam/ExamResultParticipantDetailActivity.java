/*
 * Shows one participant's answers to one exam. onCreate posts the "examId" and "memberId" extras
 * to readExamResultAPI. The response's participants object is keyed by member id, and its
 * questions array lists the left, right and answer foods. The title shows the member's score over
 * the question count. Each question becomes an ExamResultRowItem whose guess is the member's
 * answer at the same index, drawn by ExamResultListAdapter.
 */
package com.dev.ipmat.Exam;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.ipmat.DrawerSetter;
import com.dev.ipmat.MainActivity;
import com.dev.ipmat.Network.MyNetworkRequest;
import com.dev.ipmat.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamResultParticipantDetailActivity extends AppCompatActivity {

    ArrayList<ExamResultRowItem> itemArray;
    ListView listView;
    ExamResultListAdapter examResultListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result_detail_main);
        InitializeLayout();
        String url = MainActivity.readExamResultAPI;
        System.out.println(url);
        TextView exam_title = findViewById(R.id.exam_title);
        int examId = getIntent().getExtras().getInt("examId");
        String memberId = getIntent().getExtras().getString("memberId");
        // The member id is URL-encoded while examId is sent as a plain integer, e.g. exam 7 and
        // member "m 1" give "examId=7&memberId=m%201".
        String param = "examId=" + examId + "&memberId=" +Uri.encode(memberId);
        new ExamResultGetter(url, "POST", param).execute();
    }

    public void InitializeLayout() {
        new DrawerSetter(this).setAuto();
        listView = findViewById(R.id.question_list);
        AppCompatButton submit_button = findViewById(R.id.submit_button);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    // modify itemArray
    public class ExamResultGetter extends MyNetworkRequest {

        public ExamResultGetter(String url, String method, String param) {
            super(url, method, param);
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println(result);
            JSONObject resJsonObj;
            try {
                resJsonObj = new JSONObject(result);
                TextView title = findViewById(R.id.exam_title);
                // Here participants is a JSON object, so length counts its member keys; with none,
                // the title becomes a hint to share the exam and no list is shown.
                if (resJsonObj.getJSONObject("participants").length() == 0) {
                    title.setText("입맛문제지를 푼 사람이 없네요.\n친구에게 입맛문제지를 공유해보세요.");
                } else {
                    String memberId = getIntent().getExtras().getString("memberId");

                    // A member with score 3 on 5 questions shows as "m1[3/5]"; a member id absent
                    // from participants throws JSONException, so the list stays empty.
                    title.setText(memberId+"["+resJsonObj.getJSONObject("participants").getJSONObject(memberId).getInt("score")+"/"+resJsonObj.getJSONArray("questions").length()+"]");
                    final JSONArray jsonArray = resJsonObj.getJSONArray("questions");
                    itemArray = new ArrayList<>();
                    // This count becomes the adapter's view type count and must cover every row;
                    // it is raised to 1 because a view type count may not be below 1.
                    int numOfQuestions = jsonArray.length();
                    if(numOfQuestions<1)
                        numOfQuestions = 1;
                    ArrayList<String> examIdArray = new ArrayList<>();
                    ArrayList<String> examHashIdArray = new ArrayList<>();
                    examResultListAdapter = new ExamResultListAdapter(ExamResultParticipantDetailActivity.this, itemArray, numOfQuestions);
                    listView.setAdapter(examResultListAdapter);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        System.out.println(jo);
                        // The guess is this member's answers[i], so answers must line up with
                        // questions; a shorter answers array throws JSONException, and the rows
                        // added up to that point stay shown.
                        itemArray.add(
                                new ExamResultRowItem(
                                        i,
                                        jo.getJSONObject("left_food").getInt("id"),
                                        jo.getJSONObject("left_food").getString("food_name"),
                                        jo.getJSONObject("right_food").getInt("id"),
                                        jo.getJSONObject("right_food").getString("food_name"),
                                        jo.getJSONObject("answer_food").getInt("id"),
                                        resJsonObj.getJSONObject("participants").getJSONObject(memberId).getJSONArray("answers").getInt(i)

                                )
                        );
                        examResultListAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
