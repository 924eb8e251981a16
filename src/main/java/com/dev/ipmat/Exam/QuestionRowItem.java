/*
 * Holds one question row: a left and a right food, each with an id and a name, plus the id of the
 * food picked as the answer. The constructor always starts the row unanswered, at -1.
 */
package com.dev.ipmat.Exam;

public class QuestionRowItem {
    public int id; // Row_question_id
    public int index;
    public int left_food_id; //기준
    public String left_food_name;
    public int right_food_id;
    public String right_food_name;
    public int answer_food_id; // 모를 때 -1

    public QuestionRowItem(int id, int index, int left_food_id, String left_food_name, int right_food_id, String right_food_name){
        this.id = id;
        this.index = index;
        this.left_food_id = left_food_id;
        this.left_food_name = left_food_name;
        this.right_food_id = right_food_id;
        this.right_food_name = right_food_name;
        this.answer_food_id = -1;
    }

}
