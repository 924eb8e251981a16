/*
 * Holds one participant's result for a list row: member id, exam id, score, the exam's question
 * count and rank, as read from the server response.
 */
package com.dev.ipmat.Exam;

public class ExamResultParticipantItem {
    String memberId;
    int examId;
    int score;
    int numOfQuestions;
    int rank;

    public ExamResultParticipantItem(String memberId, int examId, int score, int numOfQuestions, int rank) {
        this.memberId = memberId;
        this.examId = examId;
        this.score = score;
        this.numOfQuestions = numOfQuestions;
        this.rank = rank;
    }
}
