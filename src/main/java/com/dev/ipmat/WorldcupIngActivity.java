/*
 * Runs a knockout tournament between food candidates fetched as a JSON array from the URL in the
 * launching intent's "foodDataUrl" extra. CandidateGetTask downloads and parses that list into
 * candidates and a working copy, roundCandidates, then starts one ImageGetTask per card for the
 * first pair. Each ImageGetTask fills one of the two cards and tags it with the candidate's pk,
 * name and index. A tap reads that tag, moves the candidate into passedFoods and loads the next
 * pair. When a round is complete, passedFoods is shuffled into the next roundCandidates, and a
 * single remaining candidate opens WorldcupVictoryActivity.
 */
package com.dev.ipmat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldcupIngActivity extends AppCompatActivity {


    // 받은 전체 데이터
    JSONArray candidates;
    // 현재 라운드가 진행될 동안 남은 후보
    JSONArray roundCandidates;
    // 현재 라운드가 진행될 동안 통과한 후보
    JSONArray passedFoods;
    /**
     * Created in onCreate before the download starts, because both CandidateGetTask and the click
     * handler write the round title through it.
     */
    DrawerSetter drawerSetter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 인터넷
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Allows every operation, network access included, on the main thread; it is installed
        // before super.onCreate so it already holds for everything that runs after.
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_worldcup_ing_main);

        drawerSetter = new DrawerSetter(this);
        drawerSetter.setAuto();

        Intent passedIntent = getIntent();
        // getExtras() is read without a null check, so an intent without extras throws here before
        // anything is loaded.
        String foodDataUrl = (String) passedIntent.getExtras().get("foodDataUrl");

        // 음식 카드
        CardView foodCardView0 = findViewById(R.id.food_card_view_0);
        CardView foodCardView1 = findViewById(R.id.food_card_view_1);
        // Clips each card's children, such as the cropped food image, to the card's outline.
        foodCardView0.setClipToOutline(true);
        foodCardView1.setClipToOutline(true);

        // The list is fetched in the background while the listeners are attached right away; until
        // ImageGetTask tags a card, a tap on it only shows the wait toast.
        CandidateGetTask candidateGetTask = new CandidateGetTask(foodDataUrl);
        candidateGetTask.execute();

        foodCardView0.setOnClickListener(new FoodLayoutClickListener());
        foodCardView1.setOnClickListener(new FoodLayoutClickListener());

    }

    /**
     * Fisher–Yates shuffle done in place: walking i down from the last index, it swaps element i
     * with a random j in [0, i], so the given array itself is reordered and returned. For length
     * 3, i=2 picks j from 0–2, i=1 from 0–1, and i=0 swaps with itself. An empty array is returned
     * unchanged.
     */
    static public JSONArray shuffleJsonArray(JSONArray array) throws JSONException {
        Random rnd = new Random();
        for (int i = array.length() - 1; i >= 0; i--)
        {
            int j = rnd.nextInt(i + 1);
            Object object = array.get(j);
            array.put(j, array.get(i));
            array.put(i, object);
        }
        return array;
    }

    /**
     * The tapped card's tag, not the view id, decides which candidate wins the match, so the same
     * listener class serves both cards.
     */
    public class FoodLayoutClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String foodName;
            int foodPk;
            int currentIndex;
            try {
                // The tag is the HashMap set by ImageGetTask; while it is null, before the first
                // load or after the cards are cleared below, data.get throws NullPointerException
                // and the catch shows the wait toast instead.
                HashMap<String, String> data = (HashMap<String, String>) v.getTag();
                foodPk = Integer.valueOf(data.get("pk"));
                foodName = data.get("food_name");
                currentIndex = Integer.valueOf(data.get("currentIndex"));

            }
            catch (NullPointerException exception) {
                Toast.makeText(WorldcupIngActivity.this, "잠시만 로딩될 때 까지 기다려주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            // 통과자 Null 시
            if (passedFoods == null) {
                passedFoods = new JSONArray();
            }

            // 마지막 단계가 아닐 때 작동
            if (! (roundCandidates.length() == 1 && passedFoods.length() == 0)) {
                try {
                    // Instagram Icon Remove
                    {
                        // Clears the creator name and icon on both cards. ImageGetTask re-shows
                        // them only when the new candidate has a creator, so a previous creator
                        // never stays on the next pair. The tags are cleared too, so a tap before
                        // the next pair is tagged only shows the wait toast.
                        CardView foodCardLayout = WorldcupIngActivity.this.findViewById(R.id.food_card_view_0);
                        ImageView instagramIcon = foodCardLayout.findViewById(R.id.insta_logo);
                        TextView creatorNameView = foodCardLayout.findViewById(R.id.creator_name);

                        creatorNameView.setVisibility(View.GONE);
                        instagramIcon.setVisibility(View.GONE);
                        foodCardLayout.setTag(null);

                        foodCardLayout = WorldcupIngActivity.this.findViewById(R.id.food_card_view_1);
                        instagramIcon = foodCardLayout.findViewById(R.id.insta_logo);
                        creatorNameView = foodCardLayout.findViewById(R.id.creator_name);

                        creatorNameView.setVisibility(View.GONE);
                        instagramIcon.setVisibility(View.GONE);
                        foodCardLayout.setTag(null);
                    }

                    CardView foodCardLayout1 = WorldcupIngActivity.this.findViewById(R.id.food_card_view_1);

                    // The winner is copied through toString, so passedFoods never shares a
                    // JSONObject with roundCandidates, which is replaced below.
                    passedFoods.put(new JSONObject(roundCandidates.getJSONObject(currentIndex).toString()));

                    System.out.println("통과한 음식들");
                    System.out.println(passedFoods);

                    // 다음 단계를 위해 준비함
                    if (roundCandidates.length() / 2 <= passedFoods.length()) {
                        if (roundCandidates.length() % 2 == 1) {
                            passedFoods.put(new JSONObject(roundCandidates.getJSONObject(roundCandidates.length() - 1).toString()));
                        }
                        // The passed list is copied and shuffled into the next round's pairing,
                        // and passedFoods restarts empty so the pair index arithmetic below starts
                        // again from 0.
                        roundCandidates = shuffleJsonArray(new JSONArray(passedFoods.toString()));
                        passedFoods = new JSONArray();
                    }
                    // 우승
                    if (roundCandidates.length() == 1 && passedFoods.length() == 0) {
                        String winFoodName = roundCandidates.getJSONObject(0).getJSONObject("fields").optString("food_name");
                        Intent victoryActivity = new Intent(getApplicationContext(), WorldcupVictoryActivity.class);
                        // The title uses the size of the starting list, e.g. 16 candidates give
                        // 1/16.
                        victoryActivity.putExtra("title", "입맛월드컵 1/" + candidates.length() + "우승");
                        victoryActivity.putExtra("name", winFoodName);
                        victoryActivity.putExtra("desc", "오늘의 입맛은 "+winFoodName+" 이신걸요~??");
                        // Only the relative img path is passed; WorldcupVictoryActivity prepends
                        // MainActivity.S3Host itself.
                        victoryActivity.putExtra("imageSrc", roundCandidates.getJSONObject(0).getJSONObject("fields").optString("img"));
                        startActivity(victoryActivity);
                        // finish() closes the tournament screen behind the victory screen, and the
                        // return skips loading another pair.
                        finish();
                        return;
                    }
                    // 결승
                    else if (roundCandidates.length() == 2 && passedFoods.length() == 0) {
                        drawerSetter.setTitleText("입맛월드컵 결승전");
                    }
                    // 나머지
                    else {
                        // The match number is the passes so far plus one, e.g. 2 passes in a round
                        // of 8 gives "8강전 3매치".
                        drawerSetter.setTitleText("입맛월드컵 "+roundCandidates.length()+"강전 "+(passedFoods.length()+1) +"매치");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 마지막 단계가 아닐 때 작동
            if (! (roundCandidates.length() == 1 && passedFoods.length() == 0)) {
                try {
                    // Pairs are consecutive indices: after k passes in a round the next match
                    // shows indices 2k and 2k+1, e.g. after 1 pass it is 2 and 3. An odd round's
                    // last candidate is never shown, since the round ends and the bye is added
                    // first.
                    int finalOrder = passedFoods.length() * 2;
                    ImageGetTask imageGetTask0 = new ImageGetTask(MainActivity.S3Host + roundCandidates.getJSONObject(finalOrder).getJSONObject("fields").optString("img"), roundCandidates.getJSONObject(finalOrder).optInt("pk"), finalOrder);
                    finalOrder += 1;
                    imageGetTask0.execute();
                    ImageGetTask imageGetTask1 = new ImageGetTask(MainActivity.S3Host + roundCandidates.getJSONObject(finalOrder).getJSONObject("fields").optString("img"), roundCandidates.getJSONObject(finalOrder).optInt("pk"), finalOrder);
                    imageGetTask1.execute();

                    Toast.makeText(WorldcupIngActivity.this, foodName + " 선택했습니다!", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads the candidate list as text in the background and starts the tournament from it on
     * the UI thread.
     */
    public class CandidateGetTask extends AsyncTask<Void, Void, String> {

        String url;

        CandidateGetTask(String url) {
            this.url = url;
        }

        // 진입 전에
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... waste) {
            // Lines are joined with '\n'; on any I/O failure the trace is printed and whatever was
            // read so far is returned, and an empty result makes new JSONArray throw in
            // onPostExecute, where it is caught.
            StringBuffer recovered_buffer = new StringBuffer();
            try {
                URL url = new URL(this.url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                InputStream input_stream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input_stream));
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    recovered_buffer.append(line).append('\n');
                }
                bufferedReader.close();
            } catch (MalformedURLException exception) {
                exception.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return recovered_buffer.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Each element needs a pk and a fields object with img, food_name, oneline_desc
                // and creator. roundCandidates is a copy through toString, so later rounds never
                // alter candidates. The first round keeps the received order; only later rounds
                // are shuffled.
                candidates = new JSONArray(result);
                // 현재 라운드 후보로 복사
                roundCandidates = new JSONArray(candidates.toString());

                drawerSetter.setTitleText("입맛월드컵 "+candidates.length()+"강전 1매치");

                // Needs at least two candidates; with one, the index 1 lookup throws and only card
                // 0 is filled.
                ImageGetTask imageGetTask0 = new ImageGetTask(MainActivity.S3Host + roundCandidates.getJSONObject(0).getJSONObject("fields").optString("img"),roundCandidates.getJSONObject(0).optInt("pk"), 0);
                imageGetTask0.execute();
                ImageGetTask imageGetTask1 = new ImageGetTask(MainActivity.S3Host + roundCandidates.getJSONObject(1).getJSONObject("fields").optString("img"),roundCandidates.getJSONObject(1).optInt("pk"), 1);
                imageGetTask1.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills one card for the candidate at currentIndex in roundCandidates: even indices go to card
     * 0 and odd ones to card 1, so each pair 2k, 2k+1 covers both cards.
     */
    public class ImageGetTask extends AsyncTask<Void, Void, String> {
        String url;
        int currentIndex;
        int pk;

        ImageGetTask(String imageSrc, int food_pk, int currentIndex) {
            url = imageSrc;
            pk = food_pk;
            this.currentIndex = currentIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... waste) {
            final String imgSrc = url;
            try {
                System.out.print(imgSrc);

                // View changes are posted to the UI thread through runOnUiThread, since views may
                // only be touched there; the runnable reads roundCandidates when it runs, not when
                // the task was made.
                Thread mThread = new Thread() {
                    public void run() {
                        WorldcupIngActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // Tag 전송
                                CardView foodCardLayout;
                                if (currentIndex % 2 == 0)
                                    foodCardLayout = findViewById(R.id.food_card_view_0);
                                else
                                    foodCardLayout = findViewById(R.id.food_card_view_1);

                                TextView foodNameView = foodCardLayout.findViewById(R.id.food_name);
                                TextView foodDescView = foodCardLayout.findViewById(R.id.food_desc);
                                ImageView foodImageView = foodCardLayout.findViewById(R.id.food_image);
                                TextView creatorNameView = foodCardLayout.findViewById(R.id.creator_name);

                                // Tag
                                try {
                                    // The map is a HashMap because onClick casts the tag to
                                    // HashMap; every value is a string that onClick parses back.
                                    Map<String, String> data = new HashMap<String, String>();
                                    data.put("pk", Integer.toString(pk));
                                    data.put("food_name", roundCandidates.getJSONObject(currentIndex).getJSONObject("fields").optString("food_name"));
                                    data.put("currentIndex", Integer.toString(currentIndex));

                                    foodCardLayout.setTag(data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    String foodName = roundCandidates.getJSONObject(currentIndex).getJSONObject("fields").optString("food_name");
                                    String foodDesc = roundCandidates.getJSONObject(currentIndex).getJSONObject("fields").optString("oneline_desc");
                                    String foodCreator = roundCandidates.getJSONObject(currentIndex).getJSONObject("fields").optString("creator");

                                    foodNameView.setText(foodName);
                                    foodDescView.setText(foodDesc);
                                    // optString yields an empty string for a missing creator, so a
                                    // missing and a blank creator both leave the label and icon
                                    // hidden.
                                    if (!foodCreator.equals("")) {
                                        creatorNameView.setText("@" + foodCreator);
                                        creatorNameView.setVisibility(View.VISIBLE);
                                        ImageView instagramIcon = foodCardLayout.findViewById(R.id.insta_logo);
                                        instagramIcon.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The view's current laid-out size is used so Picasso scales and
                                // center-crops the image to exactly fill it.
                                int width = foodImageView.getWidth();
                                int height = foodImageView.getHeight();

                                System.out.println(width + ", " + height);
                                Picasso.get().load(imgSrc)
                                        .resize(width, height)
                                        .centerCrop()
                                        .into(foodImageView);
                            }
                        });
                    }
                };
                mThread.start();
                // Downloaded after the card is posted, so a failed download leaves it filled.
                InputStream in = new URL(imgSrc).openConnection().getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getApplicationContext().getResources(), bitmap);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The returned value is never read, as onPostExecute is empty.
            return "0";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

}
