/*
 * Plain holder for one exam row in ExamListActivity: title, type, hash id, numeric id, author and
 * participant count, filled from the list response and read through its public fields.
 */
package com.dev.ipmat.Exam;

public class ExamItem {
    public String exam_title;
    public String type;
    public  String hash_id;
    public int exam_id;
    public String author;
    public int numOfParticipants;

    public ExamItem(String _exam_title, String _type, String _hash_id, int _exam_id, String _author, int _numOfParticipants){
        this.exam_title = _exam_title;
        this.type = _type;
        this.hash_id = _hash_id;
        this.exam_id = _exam_id;
        this.author = _author;
        this.numOfParticipants = _numOfParticipants;
    }
}
