/*
 * One graded question: the two offered foods with their ids and names, the correct food id and the
 * participant's guessed food id.
 */
package com.dev.ipmat.Exam;

public class ExamResultRowItem {
    /**
     * Zero-based position of the question in the exam; it is shown with 1 added.
     */
    public int index;
    public int left_food_id;
    public String left_food_name;
    public int right_food_id;
    public String right_food_name;
    public int answer_food_id;
    public int guess_food_id;

    public ExamResultRowItem(int index, int left_food_id, String left_food_name, int right_food_id, String right_food_name, int answer_food_id, int guess_food_id) {
        this.index = index;
        this.left_food_id = left_food_id;
        this.left_food_name = left_food_name;
        this.right_food_id = right_food_id;
        this.right_food_name = right_food_name;
        this.answer_food_id = answer_food_id;
        this.guess_food_id = guess_food_id;
    }
}
