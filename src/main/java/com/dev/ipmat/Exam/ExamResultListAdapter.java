/*
 * Draws one row per question of a graded exam: the question number and two food buttons, colored
 * from the stored answer and the participant's guess. The button matching answer_food_id is tinted
 * colorPrimary; when the guess differs from the answer, the other button is tinted myRed, and
 * every tinted button gets white text. Each position is its own view type, and a row is filled
 * only when it is first inflated.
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

    public class ExamResultListAdapter extends BaseAdapter {
        Context context;
        ArrayList<ExamResultRowItem> itemArray;
        /**
         * Used as the view type count, so it must be at least the number of rows, since
         * getItemViewType returns the position.
         */
        int totalSize;
        public ExamResultListAdapter(Context context,
                                     ArrayList<ExamResultRowItem> itemArray,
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
            // A recycled view belongs to this same position, so it is returned without being bound
            // again.
            if(view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.question_row_item, null);
                TextView question_number = view.findViewById(R.id.question_number);
                AppCompatButton left_food_name = view.findViewById(R.id.left_food_name);
                AppCompatButton right_food_name = view.findViewById(R.id.right_food_name);

                // index is zero-based, so index 0 shows as "1. ".
                question_number.setText((itemArray.get(position).index+1)+". ");
                left_food_name.setText(itemArray.get(position).left_food_name);
                right_food_name.setText(itemArray.get(position).right_food_name);
                int answer_food_id = itemArray.get(position).answer_food_id;
                int left_food_id = itemArray.get(position).left_food_id;
                int right_food_id = itemArray.get(position).right_food_id;
                int participant_food_id = itemArray.get(position).guess_food_id;
                // With left id 10, right id 20 and answer 20, a guess of 20 tints only the right
                // button, while a guess of 10 tints the left one myRed and the right one
                // colorPrimary. If the answer matches neither id, neither button is tinted.
                if(answer_food_id == participant_food_id){
                    if(left_food_id == answer_food_id){
                        left_food_name.setBackgroundTintList(context.getResources().getColorStateList(R.color.colorPrimary));
                        left_food_name.setTextColor(context.getResources().getColorStateList(R.color.white));
                    }
                    else if(right_food_id == answer_food_id){
                        right_food_name.setBackgroundTintList(context.getResources().getColorStateList(R.color.colorPrimary));
                        right_food_name.setTextColor(context.getResources().getColorStateList(R.color.white));
                    }
                }
                else{
                    // wrong
                    if(left_food_id == answer_food_id){
                        // answer : left
                        left_food_name.setBackgroundTintList(context.getResources().getColorStateList(R.color.colorPrimary));
                        left_food_name.setTextColor(context.getResources().getColorStateList(R.color.white));
                        // With only two choices, the button that is not the answer is marked red
                        // as the wrong pick, whatever id the guess held.
                        right_food_name.setBackgroundTintList(context.getResources().getColorStateList(R.color.myRed));
                        right_food_name.setTextColor(context.getResources().getColorStateList(R.color.white));
                    }
                    else if(right_food_id == answer_food_id){
                        // answer : right
                        left_food_name.setBackgroundTintList(context.getResources().getColorStateList(R.color.myRed));
                        left_food_name.setTextColor(context.getResources().getColorStateList(R.color.white));
                        right_food_name.setBackgroundTintList(context.getResources().getColorStateList(R.color.colorPrimary));
                        right_food_name.setTextColor(context.getResources().getColorStateList(R.color.white));
                    }
                }
            }
            return view;
        }
    }
