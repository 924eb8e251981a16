/*
 * Screen for building an exam from question rows. onCreate sets up the layout, then fetches the
 * rows with a GET. QuestionRowGetter fills itemArray and binds it to a QuestionRowListAdapter,
 * which is given that same list. As the user picks an answer in each row, the adapter writes
 * answer_food_id into those shared items. The submit button requires a title of at least three
 * characters and at least five answered rows. It then POSTs the title, author and answered rows
 * through SubmitToCreate, which opens the exam list on status 200 and shows a toast otherwise.
 */
package com.dev.ipmat.Exam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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

public class QuestionRowListActivity extends AppCompatActivity {

    ListView listView;
    /**
     * Null until QuestionRowGetter finishes. The adapter gets this same list object, so answers
     * picked in the list view are what the submit handler reads.
     */
    ArrayList<QuestionRowItem> itemArray;
    QuestionRowListAdapter questionRowListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question_row_main);

        // Must run before the request starts, because QuestionRowGetter.onPostExecute sets the
        // adapter on listView.
        InitializeLayout();

        String url = MainActivity.readTestRowsAPI;
        new QuestionRowGetter(url, "GET", "").execute();
    }

    public void InitializeLayout(){

        new DrawerSetter(this).setAuto();

        listView = findViewById(R.id.question_list);

        AppCompatButton submitButton = findViewById(R.id.submit_button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkValidation()){ // 입력값이 모두 정확성 검사
                    JSONObject data = new JSONObject();

                    try {
                        String account_pk = "";
                        if(LogInHandler.isLogin) account_pk = LogInHandler.accountJsonObj.getString("pk");

                        data.put("title", ((EditText)findViewById(R.id.exam_title)).getText().toString()); // 시험 제목
                        data.put("author", account_pk); // 비로그인시 빈스트링

                        JSONArray questionsJSONArray = new JSONArray();

                        for(int i=0;i<itemArray.size();i++){
                            // Only rows with a picked answer are sent, and a row left at -1 is
                            // dropped. With 12 rows and 6 answered, the array holds 6 entries.
                            if(itemArray.get(i).answer_food_id!=-1){

                                JSONObject questionJSONObj = new JSONObject();
                                questionJSONObj.put("question_id", itemArray.get(i).id);
                                questionJSONObj.put("left_food_id", itemArray.get(i).left_food_id);
                                questionJSONObj.put("right_food_id", itemArray.get(i).right_food_id);
                                questionJSONObj.put("answer_food_id", itemArray.get(i).answer_food_id);
                                // Putting at index length() appends the entry to the end of the
                                // array.
                                questionsJSONArray.put(questionsJSONArray.length(), questionJSONObj);
                            }
                        }

                        data.put("questions", questionsJSONArray);


                        System.out.println("data=" + data.toString());
                        String url = MainActivity.createExamAPI;
                        // Params take the form data=<json text>, URL-encoded.
                        new SubmitToCreate(url, "POST", "data=" + Uri.encode(data.toString())).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    System.out.println("Exam Creating is invalid");
                }
            }

            // Rules are checked in order, title first. The first rule that fails shows its toast
            // and returns false, so only one message appears per tap.
            public boolean checkValidation() {

                // 1. 제목이 3글자 이상 -> 틀
                if(((EditText)findViewById(R.id.exam_title)).getText().toString().length() < 3) {
                    Toast.makeText(QuestionRowListActivity.this, "문제지의 제목을 3 글자 이상 입력해주세요.", Toast.LENGTH_SHORT).show();
                    return false;
                }

                // 2. 답한 문제가 5개 이상 있는가? -> 틀
                // Before the rows arrive itemArray is null, which counts as no answers.
                int cnt=0;
                for(int i=0;itemArray!=null && i<itemArray.size();i++) {
                    if (itemArray.get(i).answer_food_id != -1) cnt++;
                    // Counting stops at five, since only reaching the minimum matters.
                    if(cnt==5) break;
                }
                if(cnt<5){
                    Toast.makeText(QuestionRowListActivity.this, "5문제 이상의 문제를 출제해주세요.", Toast.LENGTH_SHORT).show();
                    return false;
                }

                return true;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Loads all question rows. onPostExecute calls the base onPostExecute first, then reads the
     * inherited responseJSONArray into fresh items.
     */
    public class QuestionRowGetter extends MyNetworkRequest {

        public QuestionRowGetter(String url, String method, String params) {
            super(url, method, params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A new list on each response, handed to the adapter below so that the adapter and the
            // submit handler refer to the same object.
            itemArray = new ArrayList<>();

            int totalSize = responseJSONArray.length();
            // ListView needs at least one view type, so an empty response still gives a count of
            // 1. Otherwise each row gets its own type, one per position.
            if(totalSize<1) totalSize=1;

            questionRowListAdapter = new QuestionRowListAdapter(QuestionRowListActivity.this, itemArray, totalSize);
            listView.setAdapter(questionRowListAdapter);

            try {
                // read all the question rows into itemArray
                for(int i=0;i<responseJSONArray.length();i++)
                {
                    JSONObject cur_item = responseJSONArray.getJSONObject(i);
                    // A missing key or wrong type throws JSONException, which ends the loop. Rows
                    // read before that point stay in the list.
                    itemArray.add(new QuestionRowItem(cur_item.getInt("question_id"), cur_item.getInt("question_index"), cur_item.getJSONObject("left_food").getInt("id"), cur_item.getJSONObject("left_food").getString("food_name"), cur_item.getJSONObject("right_food").getInt("id"), cur_item.getJSONObject("right_food").getString("food_name")));
                    questionRowListAdapter.notifyDataSetChanged();
                }

                questionRowListAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the new exam. Its onPostExecute decides between staying on this screen and moving to
     * the exam list.
     */
    public class SubmitToCreate extends MyNetworkRequest {

        public SubmitToCreate(String url, String method, String params) {
            super(url, method, params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Goes to the exam list once the exam is made; the base onPostExecute is not called
            // here. On failure the screen stays, so the user can send it again.
            System.out.println(result);
            // status comes from the base request. Anything other than 200, including other 2xx
            // codes, counts as failure.
            if(status != 200){
                Toast.makeText(QuestionRowListActivity.this, "문제지가 만들어지지 않았네요.\n다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(QuestionRowListActivity.this, ExamListActivity.class);
            // CLEAR_TOP closes any activities above an existing ExamListActivity in the task, and
            // finish() then removes this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();

        }
    }

}
