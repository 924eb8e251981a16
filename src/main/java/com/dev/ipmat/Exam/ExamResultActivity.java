/*
 * Shows every participant's result for one exam. onCreate reads the "examId" extra and requests
 * readExamScoreFromExam followed by "/" and that id. The inner getter turns the response's
 * participants array into items for ExamResultParticipantListAdapter. Tapping a row opens
 * ExamResultParticipantDetailActivity with that participant's member id and the exam id. itemArray
 * is created only when a non-empty response arrives, and the click listener reads it by row index.
 */
package com.dev.ipmat.Exam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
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

public class ExamResultActivity extends AppCompatActivity {

    ArrayList<ExamResultParticipantItem> itemArray;
    ListView listView;
    ExamResultParticipantListAdapter examResultParticipantListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result_main);
        InitializeLayout();
        // getInt returns 0 when "examId" is absent; the launching intent must carry extras,
        // otherwise getExtras returns null.
        int exam_id = getIntent().getExtras().getInt("examId");

        // For exam id 7 the request goes to readExamScoreFromExam + "/7".
        String url = MainActivity.readExamScoreFromExam + "/" + exam_id;
        System.out.println(url);
        TextView exam_title = findViewById(R.id.exam_title);
        new ExamResultGetter(url, "GET", "").execute();
    }

    public void InitializeLayout() {
        new DrawerSetter(this).setAuto();
        String exam_title = getIntent().getExtras().getString("examTitle");
        TextView tv = findViewById(R.id.exam_title);
        // An exam titled "Lunch" shows as "[Lunch] 채점 결과".
        tv.setText("["+exam_title+"] 채점 결과");
        listView = findViewById(R.id.participant_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row index i matches the itemArray index because the adapter lists itemArray in
                // order.
                String memberId = itemArray.get(i).memberId;
                int examId = itemArray.get(i).examId;
                Intent intent = new Intent(ExamResultActivity.this, ExamResultParticipantDetailActivity.class);
                intent.putExtra("memberId",memberId);
                intent.putExtra("examId", examId);
                startActivity(intent);
            }
        });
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
                System.out.print(resJsonObj.getJSONArray("participants"));
                // With no participants, only the help text is made visible and no adapter is set,
                // so the list stays empty.
                if (resJsonObj.getJSONArray("participants").length() == 0) {
                    findViewById(R.id.helpText).setVisibility(View.VISIBLE);
                } else {
                    final JSONArray jsonArray = resJsonObj.getJSONArray("participants");
                    itemArray = new ArrayList<>();
                    // The count becomes the adapter's view type count; each row uses its position
                    // as its type, so the count must cover all rows, e.g. 3 participants give 3
                    // types. The floor of 1 is the smallest count a view type count may be.
                    int numOfParticipants = jsonArray.length();
                    if(numOfParticipants<1)
                        numOfParticipants = 1;
                    // The adapter wraps the same list before it is filled, and each add below is
                    // shown by the notifyDataSetChanged that follows it.
                    examResultParticipantListAdapter = new ExamResultParticipantListAdapter(ExamResultActivity.this, itemArray, numOfParticipants);
                    listView.setAdapter(examResultParticipantListAdapter);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        itemArray.add(
                                new ExamResultParticipantItem(
                                        jo.getString("memberId"),
                                        resJsonObj.getInt("examId"),
                                        jo.getInt("score"),
                                        resJsonObj.getInt("numOfQuestions"),
                                        jo.getInt("rank")
                                )
                        );
                        examResultParticipantListAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                // A malformed response is only printed; rows added before the failure stay
                // visible.
                e.printStackTrace();
            }
        }
    }
}
