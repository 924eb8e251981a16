/*
 * Renders a list of exam entries, choosing a layout for each entry from its type string, "author"
 * or "participant", and wiring that row's buttons. Author rows open a dialog that shows the
 * entry's hash id for sharing. Participant rows open ExamDetailActivity for the entry's exam id.
 * Both kinds get a delete button that asks for confirmation, sends a GET request to the matching
 * delete endpoint, and on status 200 reopens ExamListActivity and finishes the hosting context,
 * which must therefore be an AppCompatActivity. Each position is its own view type, so any
 * recycled view handed back was already built for that same position.
 */
package com.dev.ipmat.Exam;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.ipmat.LogIn.LogInHandler;
import com.dev.ipmat.MainActivity;
import com.dev.ipmat.Network.MyNetworkRequest;
import com.dev.ipmat.R;

import java.util.ArrayList;

import org.json.JSONException;

public class ExamListAdapter extends BaseAdapter {
    /**
     * Used to inflate layouts, build dialogs and start activities; after a successful delete it is
     * cast to AppCompatActivity so it can be finished.
     */
    Context context;
    ArrayList<ExamItem> itemArray;
    /**
     * Returned as the view type count; since each row's view type is its position, this must be at
     * least the number of items, e.g. 4 rows need a totalSize of 4 or more.
     */
    int totalSize;
    public ExamListAdapter(Context context,
                                ArrayList<ExamItem> itemArray,
                                int totalSize
                                ){
        this.context = context;
        this.itemArray = itemArray;
        this.totalSize = totalSize;

    }
    @Override
    public int getViewTypeCount() {
        return totalSize;
    }
    @Override
    public int getCount() {
        return itemArray.size();
    }

    @Override
    public Object getItem(int i) {
        return itemArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own type keeps ListView from handing one row's view to another
        // row, which getView relies on because it fills only the views it inflates itself.
        return position ;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A non-null view is returned unchanged, because under per-position view types it already
        // shows this position's entry and has its listeners. The type must be "author" or
        // "participant", otherwise no layout is inflated.
        if(view == null) {
            if(itemArray.get(position).type.equals("author")) {
                view = LayoutInflater.from(context).inflate(R.layout.exam_author_item, null);
                TextView exam_author = view.findViewById(R.id.exam_author);
                ImageButton exam_share = view.findViewById(R.id.exam_share);
                exam_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // The hash id is read from the list when the button is pressed, using the
                        // position captured by this getView call.
                        String hash_id = itemArray.get(position).hash_id;
                        builder.setTitle("친구에게 입맛 문제지 공유하기");
                        builder.setMessage("아래 다섯 글자의 Hash를 복사하여 친구에게 알려주고 나의 입맛 문제지를 풀게 해보세요.");
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View v2 = inflater.inflate(R.layout.alert_exam_share, null);
                        EditText editText = v2.findViewById(R.id.hashId);
                        // The id is set as both hint and text, so it still appears if the field is
                        // cleared; the length filter limits editing to five characters.
                        editText.setHint(hash_id);
                        editText.setText(hash_id);
                        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
                        builder.setView(v2);
                        builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    }
                });
            }
            else if(itemArray.get(position).type.equals("participant")){
                view = LayoutInflater.from(context).inflate(R.layout.exam_item, null);
                TextView exam_author = view.findViewById(R.id.exam_author);
                ImageButton exam_solved = view.findViewById(R.id.exam_check);
                exam_solved.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ExamDetailActivity.class);
                        intent.putExtra("examId", itemArray.get(position).exam_id);
                        context.startActivity(intent);
                    }
                });

                // Only participant rows fill in the author name; author rows leave their author
                // text view as inflated.
                exam_author.setText("작성자 : "+itemArray.get(position).author);
            }

            // Both layouts contain these views, so the lookups below run for either type.
            TextView exam_title = view.findViewById(R.id.exam_title);
            // The title is the hash id in square brackets followed by the exam title, e.g. hash
            // "ab12c" and title "Lunch" give "[ab12c]Lunch".
            exam_title.setText("["+itemArray.get(position).hash_id+"]" + itemArray.get(position).exam_title);
            TextView exam_count = view.findViewById(R.id.exam_count);
            // Concatenating with an empty string turns the count into text; passing the int
            // directly would make setText treat it as a string resource id.
            exam_count.setText(itemArray.get(position).numOfParticipants+"");
            ImageButton exam_delete = view.findViewById(R.id.exam_delete);
            exam_delete.setClickable(true);
            exam_delete.setFocusable(true);
            exam_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type is checked again at click time to choose between deleting the whole
                    // exam and deleting only this user's answers to it.
                    if (itemArray.get(position).type.equals("author")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        String message = "["+itemArray.get(position).hash_id+"]"+itemArray.get(position).exam_title + " 을 정말 삭제하시겠어요?"
                                + "\n삭제하실 경우 내 입맛을 함께 맞춰준 친구들과의 추억이 사라질 수도 있습니다...";
                        builder.setTitle("나의 입맛 문제지 삭제하기");
                        builder.setMessage(message);
                        builder.setPositiveButton("삭제하기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    // The author id is the "pk" value of the logged-in account
                                    // JSON; if it is missing, getString throws and the catch below
                                    // shows an error toast without sending any request.
                                    final String authorId = LogInHandler.accountJsonObj.getString("pk");
                                    final int examId = itemArray.get(position).exam_id;
                                    // authorId is URL-encoded and examId is appended as a plain
                                    // integer, e.g. exam id 7 ends the URL with "&examId=7".
                                    final MyNetworkRequest myNetworkRequest
                                            = new MyNetworkRequest(MainActivity.deleteExamAPI + "?authorId=" + Uri.encode(authorId) + "&examId=" + examId,
                                            "GET",
                                            "") {
                                        @Override
                                        protected void onPostExecute(String result) {
                                            // status is the response code kept by
                                            // MyNetworkRequest; any value other than 200 only
                                            // shows a failure toast and leaves the list as it is.
                                            if(status == 200){
                                                Toast.makeText(context,"성공적으로 입맛 문제지를 삭제했습니다.",Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent(context, ExamListActivity.class);
                                                // CLEAR_TOP removes activities above an existing
                                                // ExamListActivity so the reopened list replaces the
                                                // stale one, and the current activity is finished
                                                // afterwards.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                context.startActivity(intent);
                                                ((AppCompatActivity)context).finish();
                                            }
                                            else{
                                                Toast.makeText(context,"알 수 없는 오류로 삭제가 실패했습니다.\n개발자에게 문의주세요.",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    };
                                    myNetworkRequest.execute();
                                } catch (JSONException e) {
                                    Toast.makeText(context,"알 수 없는 오류입니다. 개발자에게 문의해주세요 ㅜㅜ",Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }
                        });
                        builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    }
                    else if(itemArray.get(position).type.equals("participant")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        String message = "["+itemArray.get(position).hash_id+"]"+itemArray.get(position).exam_title + " 에 대한 풀이를 삭제하시겠습니까?" +"\n";
                        builder.setTitle("나의 입맛 문제지 풀이 삭제하기");
                        builder.setMessage(message);
                        builder.setPositiveButton("삭제하기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The session key is read from the private "account" preferences
                                // and identifies the user here in place of an author id.
                                String sessionKey = LogInHandler.getSessionPreference(context.getSharedPreferences("account", Context.MODE_PRIVATE));
                                final int examId = itemArray.get(position).exam_id;
                                final MyNetworkRequest myNetworkRequest
                                        = new MyNetworkRequest(MainActivity.deleteExamParticipantAPI + "?sessionKey=" + sessionKey + "&examId=" + examId,
                                        "GET",
                                        "") {
                                    @Override
                                    protected void onPostExecute(String result) {
                                        if(status == 200){
                                            Toast.makeText(context,"성공적으로 입맛 문제지 풀이를 삭제했습니다.",Toast.LENGTH_SHORT).show();
                                            // On success a new ExamListActivity is started and the
                                            // current one is finished, so the list is loaded again
                                            // without the removed entry.
                                            Intent intent = new Intent(context, ExamListActivity.class);
                                            context.startActivity(intent);
                                            ((AppCompatActivity)context).finish();
                                        }
                                        else{
                                            Toast.makeText(context,"알 수 없는 오류로 삭제가 실패했습니다.\n개발자에게 문의주세요.",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                };
                                myNetworkRequest.execute();
                            }
                        });
                        builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();

                    }
                }
            });
        }
        return view;
    }
}
