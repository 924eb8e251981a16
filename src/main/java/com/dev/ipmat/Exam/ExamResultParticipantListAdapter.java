/*
 * Turns a list of exam participants into result rows, each showing rank, member id and score over
 * the number of questions. Every position has its own view type, so a row view handed back by the
 * list was built for that same position. That is why getView fills in the text only when it
 * creates a new view.
 */
package com.dev.ipmat.Exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.ipmat.R;

import java.util.ArrayList;

public class ExamResultParticipantListAdapter extends BaseAdapter {
    Context context;
    ArrayList<ExamResultParticipantItem> itemArray;
    int totalSize;
    public ExamResultParticipantListAdapter(Context context,
                                            ArrayList<ExamResultParticipantItem> itemArray,
                                            int totalSize
                                            ){
        this.context = context;
        this.itemArray = itemArray;
        this.totalSize = totalSize;

    }
    @Override
    public int getCount() {
        return itemArray.size();
    }

    @Override
    public Object getItem(int i) {
        return itemArray.get(i);
    }

    /**
     * getItemViewType returns the position itself, and a view type must be below this count, so
     * totalSize must be at least the number of rows.
     */
    @Override
    public int getViewTypeCount() {
        return totalSize;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return position ;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.exam_result_participant_item, null);
            TextView rank = view.findViewById(R.id.participant_rank);
            TextView member_id = view.findViewById(R.id.participant_member_id);
            TextView score = view.findViewById(R.id.participant_score);

            // For example, rank 1 with score 5 out of 5 questions shows as "1등" and "5/5".
            rank.setText(itemArray.get(position).rank+"등");
            member_id.setText(itemArray.get(position).memberId);
            score.setText(itemArray.get(position).score+"/"+itemArray.get(position).numOfQuestions);
        }
        return view;
    }
}
