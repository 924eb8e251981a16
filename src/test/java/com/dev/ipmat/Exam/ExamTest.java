/*
 * Exercises the exam screens end to end against the test server. It covers a member's exam list,
 * creating an exam from question rows, taking a friend's exam by its hash, the ranked results and
 * one participant's answers. Setup helpers create members, exams and answers through the server's
 * APIs directly, so each test reaches the screen it checks without clicking through the others.
 * Screen lists fill asynchronously, so tests wait on an adapter's row count or on a help text
 * before reading rows. The hash and exam id returned by exam() are what the later screens and
 * intents are checked against.
 */
package com.dev.ipmat.Exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dev.ipmat.Hosted;
import com.dev.ipmat.MainActivity;
import com.dev.ipmat.R;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** My exams, making an exam, taking a friend's exam, the results and a participant's answers. */
public class ExamTest extends Hosted {
    /**
     * Static counter, so every member made in one run gets a distinct id, even across tests.
     */
    static int members;

    /** A new member, logged in through LoginActivity; an id may hold any character, "&" included. */
    static String logInNew(String name) throws Exception {
        // For example, the first call with "author" yields "author&1", and a following call with
        // "friend" yields "friend&2".
        String id = name + "&" + (++members);
        member(id, "pw");
        logIn(id, "pw");
        return id;
    }

    /** An exam of the stand-in's first five question rows, the author's answer always the left food. */
    static JSONObject exam(String author, String title) throws Exception {
        // Sends a GET straight to the API, not through a screen, and expects an array of rows,
        // each with question_id, left_food and right_food.
        JSONArray rows = new JSONArray(get(MainActivity.readTestRowsAPI));
        JSONArray questions = new JSONArray();
        for (int i = 0; i < 5; i++) {
            JSONObject row = rows.getJSONObject(i);
            int left = row.getJSONObject("left_food").getInt("id");
            // answer_food_id is the left food's id, so a participant scores one point for each
            // question answered with left_food.
            questions.put(new JSONObject().put("question_id", row.getInt("question_id")).put("left_food_id", left)
                    .put("right_food_id", row.getJSONObject("right_food").getInt("id")).put("answer_food_id", left));
        }
        JSONObject data = new JSONObject().put("title", title).put("author", author).put("questions", questions);
        // The JSON is URL-encoded into a single form field, "data". The reply object carries
        // exam_id and hashId, which later steps read.
        return new JSONObject(post(MainActivity.createExamAPI, "data=" + URLEncoder.encode(data.toString(), "UTF-8")));
    }

    /** Answers the exam with the left food on the first `right` questions and the right food after. */
    static void answer(JSONObject exam, String participant, int right) throws Exception {
        // Reads the exam's questions back from the server, so answers follow the order the server
        // returns.
        JSONObject detail = new JSONObject(get(MainActivity.readExamDetailAPI + "?examId=" + exam.getInt("exam_id")));
        JSONArray questions = new JSONArray();
        for (int i = 0; i < detail.getJSONArray("questions").length(); i++) {
            JSONObject row = detail.getJSONArray("questions").getJSONObject(i);
            // With right = 3, questions 0 to 2 pick the left food and match the author, while
            // questions 3 and 4 pick the right food, for a score of 3/5.
            String side = i < right ? "left_food" : "right_food";
            questions.put(new JSONObject().put("question_id", row.getInt("question_id"))
                    .put("answer_food_id", row.getJSONObject(side).getInt("id")));
        }
        JSONObject data = new JSONObject().put("examId", exam.getInt("exam_id"))
                .put("examHashId", false).put("participant", participant).put("questions", questions);
        post(MainActivity.createAnswerAPI, "data=" + URLEncoder.encode(data.toString(), "UTF-8"));
    }

    static ListView list(Activity activity, int id, int count) {
        ListView list = activity.findViewById(id);
        // Polls until the adapter exists and has exactly count rows; if the wait fails, the
        // message names the expected count.
        assertTrue("rows: " + count, waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
        return list;
    }

    static View row(ListView list, int position) {
        // Passing null as the reusable view makes the adapter build and fill a fresh row on every
        // call.
        return list.getAdapter().getView(position, null, list);
    }

    static ExamListActivity myExams(int rows) {
        ExamListActivity exams = open(ExamListActivity.class);
        list(exams, R.id.exam_list, rows);
        return exams;
    }

    static int tint(View button) {
        // A view with no tint list would throw here, so untinted views are checked with
        // getBackgroundTintList directly.
        return button.getBackgroundTintList().getDefaultColor();
    }

    static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    static EditText editText(View view) {
        // Depth-first search through the view tree: returns the first EditText found, or null if
        // there is none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof check in the loop condition ends the loop at once for a view that is not
        // a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the hash into the "불러오기" dialog of the exam list and confirms it. */
    static void loadFriendsExam(ExamListActivity exams, String hash) {
        // The menu item opens the dialog that takes the hash, so the latest dialog is that one.
        shadowOf(exams).clickMenuItem(R.id.exam_from_friend);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(hash);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void createExamFromQuestionRows() throws Exception {
        logInNew("author");
        ExamListActivity exams = myExams(0);
        shadowOf(exams).clickMenuItem(R.id.exam_to_create);
        QuestionRowListActivity create = follow(QuestionRowListActivity.class);
        // The creation screen lists six question rows, numbered from "1. ".
        ListView rows = list(create, R.id.question_list, 6);
        View first = row(rows, 0);
        assertEquals("1. ", text(first, R.id.question_number));
        assertEquals("김치찌개", text(first, R.id.left_food_name));
        View left = first.findViewById(R.id.left_food_name);
        View right = first.findViewById(R.id.right_food_name);
        QuestionRowItem item = create.itemArray.get(0);

        // A click on one food sets answer_food_id to its id and tints it colorPrimary, and a click
        // on the other food switches both. Clicking the chosen food again resets the answer to -1
        // and its tint to white.
        left.performClick();
        assertEquals(item.left_food_id, item.answer_food_id);
        assertEquals(color(R.color.colorPrimary), tint(left));
        right.performClick();
        assertEquals(item.right_food_id, item.answer_food_id);
        assertEquals(color(R.color.colorPrimary), tint(right));
        assertEquals(color(R.color.white), tint(left));
        right.performClick();
        assertEquals(-1, item.answer_food_id);
        assertEquals(color(R.color.white), tint(right));

        int sent = server.requests.size();
        type(create, R.id.exam_title, "맛");
        create.findViewById(R.id.submit_button).performClick();
        // With no answers yet, the one-character title is what gets reported; a title needs at
        // least 3 characters.
        assertEquals("문제지의 제목을 3 글자 이상 입력해주세요.", ShadowToast.getTextOfLatestToast());
        type(create, R.id.exam_title, "치킨&맥주 100%");
        for (int i = 0; i < 4; i++) {
            row(rows, i).findViewById(R.id.left_food_name).performClick();
        }
        create.findViewById(R.id.submit_button).performClick();
        // Four answers fall short of five, and the unchanged request count shows that neither
        // refusal reached the server.
        assertEquals("5문제 이상의 문제를 출제해주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.requests.size());

        // This gives the fifth answer. Row 0 was reset above and answered again in the loop.
        row(rows, 5).findViewById(R.id.right_food_name).performClick();
        create.findViewById(R.id.submit_button).performClick();
        ExamListActivity after = follow(ExamListActivity.class);
        View mine = row(list(after, R.id.exam_list, 1), 0);
        String hash = after.itemArray.get(0).hash_id;
        // The new exam gets a five-character hash, shown in brackets before the title, and the "&"
        // and "%" in the title come back intact.
        assertEquals(5, hash.length());
        assertEquals("[" + hash + "]치킨&맥주 100%", text(mine, R.id.exam_title));
        // No one has taken the exam yet.
        assertEquals("0", text(mine, R.id.exam_count));
    }

    @Test
    public void submitBeforeTheQuestionsArriveIsRefused() {
        // The screens' requests never run, so no answer arrives.
        ShadowPausedAsyncTask.overrideExecutor(request -> { });
        QuestionRowListActivity create = open(QuestionRowListActivity.class);
        type(create, R.id.exam_title, "나의 입맛");
        create.findViewById(R.id.submit_button).performClick();
        // With no rows loaded, the creation screen gives the minimum-count toast even though the
        // title is long enough.
        assertEquals("5문제 이상의 문제를 출제해주세요.", ShadowToast.getTextOfLatestToast());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamDetailActivity.class).putExtra("examId", 1);
        open(ExamDetailActivity.class, intent).findViewById(R.id.submit_button).performClick();
        // With no questions loaded, submitting an exam only shows a wait toast and starts nothing.
        assertEquals("잠시만 로딩될 때 까지 기다려주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void myExamsShareAndDelete() throws Exception {
        ExamListActivity loggedOut = open(ExamListActivity.class);
        // Logged out, the exam list shows a login notice in its title and sets no adapter.
        assertTrue(text(loggedOut.getWindow().getDecorView(), R.id.title).endsWith("이 기능은 로그인 후 사용 가능합니다!"));
        assertNull(((ListView) loggedOut.findViewById(R.id.exam_list)).getAdapter());

        String friend = logInNew("friend");
        // author logs in last, so the screens below run as author.
        String author = logInNew("author");
        JSONObject exam = exam(author, "내 입맛");
        JSONObject friendsExam = exam(friend, "친구의 입맛");
        answer(friendsExam, author, 5);
        // author answers both exams, so author's list has one authored row and one participant
        // row.
        answer(exam, author, 5);

        ExamListActivity exams = myExams(2);
        // The authored exam is listed first.
        View authorRow = row(exams.findViewById(R.id.exam_list), 0);
        assertEquals("[" + exam.getString("hashId") + "]내 입맛", text(authorRow, R.id.exam_title));
        authorRow.findViewById(R.id.exam_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals(exam.getString("hashId"), ((EditText) share.findViewById(R.id.hashId)).getText().toString());
        share.dismiss();

        View participantRow = row(exams.findViewById(R.id.exam_list), 1);
        assertEquals("작성자 : " + friend, text(participantRow, R.id.exam_author));
        // Deleting the participant row and confirming reopens the list with only the authored
        // exam.
        participantRow.findViewById(R.id.exam_delete).performClick();
        confirmLatestDialog();
        ExamListActivity afterAnswers = follow(ExamListActivity.class);
        list(afterAnswers, R.id.exam_list, 1);
        assertEquals("author", afterAnswers.itemArray.get(0).type);

        authorRow = row(afterAnswers.findViewById(R.id.exam_list), 0);
        authorRow.findViewById(R.id.exam_delete).performClick();
        confirmLatestDialog();
        ExamListActivity afterExam = follow(ExamListActivity.class);
        // The layout's own adapter is empty too, so wait for the reply's help text.
        assertTrue(waitUntil(() -> afterExam.findViewById(R.id.helpText).getVisibility() == View.VISIBLE));
        assertEquals(0, afterExam.itemArray.size());
    }

    @Test
    public void takeFriendsExamByHash() throws Exception {
        String author = logInNew("author");
        JSONObject exam = exam(author, "맞춰봐");
        logInNew("friend");
        ExamListActivity exams = myExams(0);

        // An unknown hash gives a toast and opens nothing.
        loadFriendsExam(exams, "zzzzz");
        assertTrue(waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("해당 ID의 문제가 존재하지 않습니다.")));
        loadFriendsExam(exams, exam.getString("hashId"));
        ExamDetailActivity detail = follow(ExamDetailActivity.class);
        ListView rows = list(detail, R.id.question_list, 5);
        assertEquals("맞춰봐", text(detail.getWindow().getDecorView(), R.id.exam_title));

        for (int i = 0; i < 4; i++) {
            row(rows, i).findViewById(R.id.left_food_name).performClick();
        }
        // Submitting with four of the five questions answered is refused.
        detail.findViewById(R.id.submit_button).performClick();
        assertEquals("모든 문제를 풀어주세요.", ShadowToast.getTextOfLatestToast());
        row(rows, 4).findViewById(R.id.right_food_name).performClick();
        detail.findViewById(R.id.submit_button).performClick();

        ExamListActivity after = follow(ExamListActivity.class);
        View taken = row(list(after, R.id.exam_list, 1), 0);
        assertEquals("participant", after.itemArray.get(0).type);
        // The check button reopens the taken exam by its exam_id.
        taken.findViewById(R.id.exam_check).performClick();
        Intent again = nextStarted();
        assertEquals(ExamDetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(exam.getInt("exam_id"), again.getIntExtra("examId", -1));

        // After logging back in as author, the exam's count shows 1.
        logIn(author, "pw");
        assertEquals("1", text(row(myExams(1).findViewById(R.id.exam_list), 0), R.id.exam_count));
    }

    @Test
    public void resultsRankParticipantsAndShowTheirAnswers() throws Exception {
        String best = logInNew("best");
        String second = logInNew("second");
        String author = logInNew("author");
        JSONObject exam = exam(author, "입맛 시험");
        // second scores 3/5 and best scores 5/5, so best ranks first even though second answered
        // first.
        answer(exam, second, 3);
        answer(exam, best, 5);

        ExamListActivity exams = myExams(1);
        ListView examRows = exams.findViewById(R.id.exam_list);
        // A tap on an authored exam opens its results.
        examRows.performItemClick(row(examRows, 0), 0, 0);
        ExamResultActivity result = follow(ExamResultActivity.class);
        assertEquals("[입맛 시험] 채점 결과", text(result.getWindow().getDecorView(), R.id.exam_title));
        ListView participants = list(result, R.id.participant_list, 2);
        View first = row(participants, 0);
        assertEquals("1등", text(first, R.id.participant_rank));
        assertEquals(best, text(first, R.id.participant_member_id));
        assertEquals("5/5", text(first, R.id.participant_score));
        assertEquals("3/5", text(row(participants, 1), R.id.participant_score));
        assertEquals(View.GONE, result.findViewById(R.id.helpText).getVisibility());

        // Opens the second-ranked participant's answers; the title shows their score.
        participants.performItemClick(row(participants, 1), 1, 1);
        ExamResultParticipantDetailActivity answers = follow(ExamResultParticipantDetailActivity.class);
        ListView questions = list(answers, R.id.question_list, 5);
        assertEquals(second + "[3/5]", text(answers.getWindow().getDecorView(), R.id.exam_title));
        View rightGuess = row(questions, 0);
        // On question 0 second chose left, the author's answer, so only the left food is tinted.
        assertEquals(color(R.color.colorPrimary), tint(rightGuess.findViewById(R.id.left_food_name)));
        assertNull(rightGuess.findViewById(R.id.right_food_name).getBackgroundTintList());
        View wrongGuess = row(questions, 4);
        // On question 4 second chose right: the author's answer stays colorPrimary and the wrong
        // choice is tinted myRed.
        assertEquals(color(R.color.colorPrimary), tint(wrongGuess.findViewById(R.id.left_food_name)));
        assertEquals(color(R.color.myRed), tint(wrongGuess.findViewById(R.id.right_food_name)));
    }

    @Test
    public void resultsOfAnExamNobodyAnsweredShowTheHelpText() throws Exception {
        String author = logInNew("author");
        JSONObject exam = exam(author, "아무도 안 푼 시험");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamResultActivity.class)
                .putExtra("examId", exam.getInt("exam_id")).putExtra("examTitle", "아무도 안 푼 시험");
        ExamResultActivity result = open(ExamResultActivity.class, intent);
        // With no participants the help text shows, and itemArray is never assigned.
        assertTrue(waitUntil(() -> result.findViewById(R.id.helpText).getVisibility() == View.VISIBLE));
        assertNull(result.itemArray);
    }
}
