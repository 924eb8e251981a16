/*
 * Shows each QuestionRowItem as a numbered row with a left and a right food button, and records
 * the user's choice in the item itself. The adapter keeps the list object the activity passes in,
 * so a tap writes answer_food_id straight into the data the activity later submits. Every position
 * has its own view type, so a recycled view only comes back for the same position. That is why
 * getView builds and binds a row only when convertView is null.
 */
package com.dev.ipmat.Exam;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.ipmat.R;

import java.util.ArrayList;

public class QuestionRowListAdapter extends BaseAdapter {
    Context context;
    ArrayList<QuestionRowItem> itemArray;
    /**
     * Number of view types. The activity passes the row count, or 1 when there are no rows.
     */
    int totalSize;
    public QuestionRowListAdapter(Context context, ArrayList<QuestionRowItem> itemArray, int totalSize) {
        this.context = context;
        this.itemArray = itemArray;
        this.totalSize = totalSize;
    }

    public int getCount() {
        return itemArray.size();
    }

    public Object getItem(int position){
        return itemArray.get(position);
    }

    public long getItemId(int position){
        return position;
    }

    public int getViewTypeCount(){
        return totalSize;
    }

    /**
     * One type per position, which works only while totalSize is at least getCount(), since
     * ListView expects every type to be below getViewTypeCount().
     */
    public int getItemViewType(int position){ return position;}

    // 리스트뷰에 참조되는 부분
    public View getView(final int position, View convertView, ViewGroup parent){
        View view = convertView;
        if(view==null) {
            // 새롭게 보여줄 뷰가 없다면 새롭게 만들어준다.
            view = LayoutInflater.from(context).inflate(R.layout.question_row_item, null);

            TextView questionNumber = view.findViewById(R.id.question_number);
            AppCompatButton left_food_name_button = view.findViewById(R.id.left_food_name);
            AppCompatButton right_food_name_button = view.findViewById(R.id.right_food_name);

            // index is zero-based, so index 0 shows as "1. ".
            questionNumber.setText((itemArray.get(position).index+1) + ". ");
            left_food_name_button.setText(itemArray.get(position).left_food_name);
            right_food_name_button.setText(itemArray.get(position).right_food_name);

            // Each handler captures position and both buttons, so it keeps editing the same item
            // for the life of this view.
            left_food_name_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping left selects it when the row is unanswered or holds the right food,
                    // and clears it when left is already picked. With left id 3 and right id 7,
                    // the answer goes from -1 to 3, from 7 to 3, or from 3 to -1.
                    if(itemArray.get(position).answer_food_id==-1 || itemArray.get(position).answer_food_id==itemArray.get(position).right_food_id) {
                        itemArray.get(position).answer_food_id = itemArray.get(position).left_food_id;
                    } else if (itemArray.get(position).answer_food_id==itemArray.get(position).left_food_id){ // 좌측 버튼이 눌려있었다면
                        itemArray.get(position).answer_food_id = -1; // 답변 안 한 상태가 된다.
                    }

                    // The picked button gets the primary tint and white text, and the other button
                    // is reset to white. When the answer is cleared, only this button is reset,
                    // because the other one was not picked.
                    if (itemArray.get(position).answer_food_id==itemArray.get(position).left_food_id) { // 좌측 버튼이 눌려 있다면
                        v.setBackgroundTintList(context.getResources().getColorStateList(R.color.colorPrimary));
                        ((AppCompatButton) v).setTextColor(context.getResources().getColorStateList(R.color.white));

                        right_food_name_button.setBackgroundTintList(context.getResources().getColorStateList(R.color.white));
                        right_food_name_button.setTextColor(context.getResources().getColorStateList(R.color.black));
                    } else { // 아닌 경우
                        v.setBackgroundTintList(context.getResources().getColorStateList(R.color.white));
                        ((AppCompatButton) v).setTextColor(context.getResources().getColorStateList(R.color.black));
                    }

                    System.out.println("선택된 답변");
                    System.out.println(itemArray.get(position).answer_food_id);
                }
            });
            right_food_name_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Mirror of the left handler. With left id 3 and right id 7, an answer of -1
                    // or 3 becomes 7, and 7 becomes -1.
                    if(itemArray.get(position).answer_food_id==-1 || itemArray.get(position).answer_food_id==itemArray.get(position).left_food_id) {
                        itemArray.get(position).answer_food_id = itemArray.get(position).right_food_id;
                    } else if (itemArray.get(position).answer_food_id==itemArray.get(position).right_food_id){ // 우측 버튼이 눌려있었다면
                        itemArray.get(position).answer_food_id = -1; // 답변 안 한 상태가 된다.
                    }

                    if (itemArray.get(position).answer_food_id==itemArray.get(position).right_food_id) { // 우측 버튼이 눌려 있다면
                        v.setBackgroundTintList(context.getResources().getColorStateList(R.color.colorPrimary));
                        ((AppCompatButton) v).setTextColor(context.getResources().getColorStateList(R.color.white));

                        left_food_name_button.setBackgroundTintList(context.getResources().getColorStateList(R.color.white));
                        left_food_name_button.setTextColor(context.getResources().getColorStateList(R.color.black));
                    } else { // 아닌 경우
                        v.setBackgroundTintList(context.getResources().getColorStateList(R.color.white));
                        ((AppCompatButton) v).setTextColor(context.getResources().getColorStateList(R.color.black));
                    }

                    System.out.println("선택된 답변");
                    System.out.println(itemArray.get(position).answer_food_id);
                }
            });
        }


        // A reused view is returned as it is. Its button colours were already updated by the
        // clicks on that same position.
        return view;
    }
}
