/*
 * Stand-in for ipmat's backend API server, which can't be had here. It serves every API call that
 * the app makes on 127.0.0.1 from state kept in memory, seeded from stubs/data/seed.json (foods,
 * food books and question rows), and serves the placeholder images in stubs/data/images.
 * Members, sessions, exams and answers live only as long as the server.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    private record Reply(int status, byte[] body) {
        static Reply json(Object json) {
            return new Reply(200, (json.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String message) {
            return new Reply(status, ("{\"error\": \"" + message + "\"}\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static class Exam {
        int id;
        String hashId;
        String title;
        String author;
        JSONArray questions;
        // participant id -> (question_id -> answer_food_id)
        Map<String, Map<Integer, Integer>> answers = new LinkedHashMap<>();
    }

    /** Each request as "METHOD /path?query body", in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final String base;
    private final Map<Integer, JSONObject> foods = new LinkedHashMap<>();
    private final JSONArray foodBooks;
    private final JSONArray questionPairs;
    private final Map<String, JSONObject> members = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<Integer, Exam> exams = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextExamId = 1;

    public ApiServer() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
        JSONArray foodArray = seed.getJSONArray("foods");
        for (int i = 0; i < foodArray.length(); i++) {
            foods.put(foodArray.getJSONObject(i).getInt("id"), foodArray.getJSONObject(i));
        }
        foodBooks = seed.getJSONArray("foodBooks");
        questionPairs = seed.getJSONArray("questions");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The API's base URL, with its closing slash. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/stubs/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " /" + path + (query == null ? "" : "?" + query) + " " + body);
        Reply reply;
        try {
            Map<String, String> params = form(query);
            params.putAll(form(body));
            synchronized (this) {
                reply = route(path, params);
            }
        } catch (JSONException | IllegalArgumentException e) {
            reply = Reply.error(400, "bad request");
        }
        exchange.getResponseHeaders().set("Content-Type", path.startsWith("images/") ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status(), reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(String path, Map<String, String> p) throws IOException, JSONException {
        if (path.startsWith("images/")) {
            byte[] image = resource(path);
            return image == null ? Reply.error(404, "no image") : new Reply(200, image);
        }
        if (path.startsWith("food/read/from/")) {
            return foodsOfBook(Integer.parseInt(path.substring("food/read/from/".length())));
        }
        if (path.startsWith("foodTest/result/score/read/")) {
            return scores(Integer.parseInt(path.substring("foodTest/result/score/read/".length())));
        }
        switch (path) {
            case "preference":
                return "s3Host".equals(p.get("type")) ? Reply.json(new JSONObject().put("s3Host", base + "images/"))
                        : Reply.error(404, "no preference");
            case "member/create":
                return createMember(p);
            case "member/login":
                return login(p);
            case "food/foodBook/readAll":
                return readAllFoodBooks();
            case "foodTest/question/read":
                return readQuestionRows();
            case "foodTest/create":
                return createExam(new JSONObject(p.get("data")));
            case "foodTest/readMyTest":
                return readMyExams(p.get("id"));
            case "foodTest/read/detail":
                return examDetail(findExam(p));
            case "foodTest/test/isExistFromHashId":
                return findExam(p) == null ? Reply.error(404, "no exam") : Reply.json(new JSONObject().put("hashId", p.get("hashId")));
            case "foodTest/create/answer":
                return createAnswer(new JSONObject(p.get("data")));
            case "foodTest/participant/read":
                return readParticipants(findExam(p));
            case "foodTest/result/read":
                return readResult(findExam(p), p.get("memberId"));
            case "foodTest/delete":
                return deleteExam(findExam(p), p.get("authorId"));
            case "foodTest/participant/delete":
                return deleteAnswers(findExam(p), sessions.get(p.get("sessionKey")));
            default:
                return Reply.error(404, "no such call");
        }
    }

    private Reply createMember(Map<String, String> p) throws JSONException {
        String id = p.getOrDefault("id", "");
        String pw = p.getOrDefault("pw", "");
        if (id.isEmpty() || pw.isEmpty()) {
            return Reply.error(400, "id and pw are needed");
        }
        if (members.containsKey(id)) {
            return Reply.error(409, "id is taken");
        }
        members.put(id, new JSONObject().put("pw", pw).put("birthYear", p.get("birthYear")));
        return Reply.json(new JSONArray().put(new JSONObject().put("pk", id)));
    }

    private Reply login(Map<String, String> p) throws JSONException {
        String id;
        if (p.containsKey("id")) {
            id = p.get("id");
            JSONObject member = members.get(id);
            if (member == null || !member.getString("pw").equals(p.get("pw"))) {
                return Reply.error(401, "no such member");
            }
        } else {
            id = sessions.get(p.get("session_key"));
            if (id == null) {
                return Reply.error(401, "no such session");
            }
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, id);
        return Reply.json(new JSONArray().put(new JSONObject().put("pk", id)
                .put("fields", new JSONObject().put("session_key", key))));
    }

    private static JSONObject model(int pk, JSONObject fields) throws JSONException {
        return new JSONObject().put("pk", pk).put("fields", fields);
    }

    private Reply readAllFoodBooks() throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < foodBooks.length(); i++) {
            JSONObject book = foodBooks.getJSONObject(i);
            result.put(model(book.getInt("id"), new JSONObject()
                    .put("food_book_name", book.getString("food_book_name"))
                    .put("star", book.getInt("star"))
                    .put("image", book.getString("image"))
                    .put("food", book.getJSONArray("food"))
                    .put("playCount", book.getInt("playCount"))));
        }
        return Reply.json(result);
    }

    private Reply foodsOfBook(int bookId) throws JSONException {
        for (int i = 0; i < foodBooks.length(); i++) {
            JSONObject book = foodBooks.getJSONObject(i);
            if (book.getInt("id") == bookId) {
                JSONArray result = new JSONArray();
                JSONArray ids = book.getJSONArray("food");
                for (int j = 0; j < ids.length(); j++) {
                    JSONObject food = foods.get(ids.getInt(j));
                    result.put(model(ids.getInt(j), new JSONObject()
                            .put("food_name", food.getString("food_name"))
                            .put("img", food.getString("img"))
                            .put("oneline_desc", food.getString("oneline_desc"))
                            .put("creator", food.getString("creator"))));
                }
                return Reply.json(result);
            }
        }
        return Reply.error(404, "no food book");
    }

    private JSONObject food(int id) throws JSONException {
        return new JSONObject().put("id", id).put("food_name", foods.get(id).getString("food_name"));
    }

    private JSONObject questionRow(int questionId, int index, int leftFoodId, int rightFoodId) throws JSONException {
        return new JSONObject().put("question_id", questionId).put("question_index", index)
                .put("left_food", food(leftFoodId)).put("right_food", food(rightFoodId));
    }

    private Reply readQuestionRows() throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < questionPairs.length(); i++) {
            JSONArray pair = questionPairs.getJSONArray(i);
            result.put(questionRow(i + 1, i, pair.getInt(0), pair.getInt(1)));
        }
        return Reply.json(result);
    }

    private Reply createExam(JSONObject data) throws JSONException {
        JSONArray questions = data.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            int answer = q.getInt("answer_food_id");
            if (answer != q.getInt("left_food_id") && answer != q.getInt("right_food_id")) {
                return Reply.error(400, "answer is not one of the two foods");
            }
        }
        Exam exam = new Exam();
        exam.id = nextExamId++;
        exam.title = data.getString("title");
        exam.author = data.getString("author");
        exam.questions = questions;
        do {
            StringBuilder hash = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                hash.append((char) ('a' + random.nextInt(26)));
            }
            exam.hashId = hash.toString();
        } while (findExam(Map.of("hashId", exam.hashId)) != null);
        exams.put(exam.id, exam);
        return Reply.json(new JSONObject().put("exam_id", exam.id).put("hashId", exam.hashId));
    }

    private Exam findExam(Map<String, String> p) {
        if (p.containsKey("examId")) {
            return exams.get(Integer.parseInt(p.get("examId")));
        }
        for (Exam exam : exams.values()) {
            if (exam.hashId.equals(p.get("hashId"))) {
                return exam;
            }
        }
        return null;
    }

    private static JSONObject examRow(Exam exam, String type) throws JSONException {
        return new JSONObject().put("title", exam.title).put("type", type).put("hashId", exam.hashId)
                .put("exam_id", exam.id).put("author", exam.author).put("numOfParticipants", exam.answers.size());
    }

    private Reply readMyExams(String memberId) throws JSONException {
        JSONArray result = new JSONArray();
        for (Exam exam : exams.values()) {
            if (exam.author.equals(memberId)) {
                result.put(examRow(exam, "author"));
            }
            if (exam.answers.containsKey(memberId)) {
                result.put(examRow(exam, "participant"));
            }
        }
        return Reply.json(result);
    }

    private Reply examDetail(Exam exam) throws JSONException {
        if (exam == null) {
            return Reply.error(404, "no exam");
        }
        JSONArray rows = new JSONArray();
        for (int i = 0; i < exam.questions.length(); i++) {
            JSONObject q = exam.questions.getJSONObject(i);
            rows.put(questionRow(q.getInt("question_id"), i, q.getInt("left_food_id"), q.getInt("right_food_id")));
        }
        return Reply.json(new JSONObject().put("title", exam.title).put("questions", rows));
    }

    private Reply createAnswer(JSONObject data) throws JSONException {
        Map<String, String> key = data.get("examId") instanceof Integer
                ? Map.of("examId", String.valueOf(data.getInt("examId")))
                : Map.of("hashId", data.getString("examHashId"));
        Exam exam = findExam(key);
        if (exam == null) {
            return Reply.error(404, "no exam");
        }
        Map<Integer, Integer> answers = new HashMap<>();
        JSONArray questions = data.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            answers.put(questions.getJSONObject(i).getInt("question_id"), questions.getJSONObject(i).getInt("answer_food_id"));
        }
        exam.answers.put(data.getString("participant"), answers);
        return Reply.json(new JSONObject().put("exam_id", exam.id));
    }

    private Reply readParticipants(Exam exam) throws JSONException {
        if (exam == null) {
            return Reply.error(404, "no exam");
        }
        return Reply.json(new JSONObject().put("examId", exam.id).put("participants", new JSONArray(exam.answers.keySet())));
    }

    private int score(Exam exam, String memberId) throws JSONException {
        int score = 0;
        Map<Integer, Integer> answers = exam.answers.get(memberId);
        for (int i = 0; i < exam.questions.length(); i++) {
            JSONObject q = exam.questions.getJSONObject(i);
            if (answers.getOrDefault(q.getInt("question_id"), -1) == q.getInt("answer_food_id")) {
                score++;
            }
        }
        return score;
    }

    private Reply scores(int examId) throws JSONException {
        Exam exam = exams.get(examId);
        if (exam == null) {
            return Reply.error(404, "no exam");
        }
        List<JSONObject> participants = new ArrayList<>();
        for (String memberId : exam.answers.keySet()) {
            participants.add(new JSONObject().put("memberId", memberId).put("score", score(exam, memberId)));
        }
        participants.sort((a, b) -> b.optInt("score") - a.optInt("score"));
        for (int i = 0; i < participants.size(); i++) {
            boolean tie = i > 0 && participants.get(i).optInt("score") == participants.get(i - 1).optInt("score");
            participants.get(i).put("rank", tie ? participants.get(i - 1).getInt("rank") : i + 1);
        }
        return Reply.json(new JSONObject().put("examId", examId).put("numOfQuestions", exam.questions.length())
                .put("participants", new JSONArray(participants)));
    }

    private Reply readResult(Exam exam, String memberId) throws JSONException {
        if (exam == null) {
            return Reply.error(404, "no exam");
        }
        JSONObject participants = new JSONObject();
        JSONArray questions = new JSONArray();
        JSONArray answers = new JSONArray();
        for (int i = 0; i < exam.questions.length(); i++) {
            JSONObject q = exam.questions.getJSONObject(i);
            questions.put(new JSONObject().put("left_food", food(q.getInt("left_food_id")))
                    .put("right_food", food(q.getInt("right_food_id")))
                    .put("answer_food", food(q.getInt("answer_food_id"))));
            if (exam.answers.containsKey(memberId)) {
                answers.put(exam.answers.get(memberId).getOrDefault(q.getInt("question_id"), -1));
            }
        }
        if (exam.answers.containsKey(memberId)) {
            participants.put(memberId, new JSONObject().put("score", score(exam, memberId)).put("answers", answers));
        }
        return Reply.json(new JSONObject().put("participants", participants).put("questions", questions));
    }

    private Reply deleteExam(Exam exam, String authorId) throws JSONException {
        if (exam == null) {
            return Reply.error(404, "no exam");
        }
        if (!exam.author.equals(authorId)) {
            return Reply.error(403, "only the author deletes an exam");
        }
        exams.remove(exam.id);
        return Reply.json(new JSONObject().put("exam_id", exam.id));
    }

    private Reply deleteAnswers(Exam exam, String memberId) throws JSONException {
        if (exam == null || memberId == null || exam.answers.remove(memberId) == null) {
            return Reply.error(404, "no answers");
        }
        return Reply.json(new JSONObject().put("exam_id", exam.id));
    }
}
