/*
 * Exercises the food book list, the world cup play screen and its victory screen against the
 * in-memory server that Hosted starts. The before-step opens MainActivity and follows it to
 * LoginActivity. Play opens the list, waits for both books and clicks one, then returns the intent
 * that click starts. Each card keeps the food it shows as a Map tag. Choose taps a card and waits
 * until both tags are new objects, which is how a test knows the next match has loaded. The tests
 * then check round titles, the carry-over of an odd food and the victory screen.
 */
package com.dev.ipmat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Map;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The food book list, the food world cup and its victory screen. */
public class WorldcupTest extends Hosted {

    @Before
    public void startApp() {
        // The image host comes from the stand-in when the app starts at MainActivity.
        open(MainActivity.class);
        // Follow fails the test unless MainActivity starts LoginActivity, then opens that activity
        // as the system would.
        follow(LoginActivity.class);
    }

    static String title(Activity activity) {
        return text(activity.findViewById(R.id.include), R.id.toolbar_title);
    }

    /** Opens the food book list, taps the row of the book at that position and returns what it starts. */
    static Intent play(int position) {
        FoodBookListActivity list = open(FoodBookListActivity.class);
        ListView rows = list.findViewById(R.id.food_book_list);
        // Rows arrive from the server in the background, so this waits, up to ten seconds, until
        // the adapter holds two books.
        assertTrue(waitUntil(() -> rows.getAdapter().getCount() == 2));
        // Passing a null convert view makes the adapter build a fresh row. The position also
        // serves as the row id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        return nextStarted();
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> tag(WorldcupIngActivity cup, int card) {
        return (Map<String, String>) cup.findViewById(card == 0 ? R.id.food_card_view_0 : R.id.food_card_view_1).getTag();
    }

    /** Taps the card and waits until both cards show the next pair; returns the title. */
    static String choose(WorldcupIngActivity cup, int card) {
        // The old tag objects are kept so the wait compares references. Any newly set map counts
        // as loaded, even one whose food matches the previous card.
        Object[] before = {tag(cup, 0), tag(cup, 1)};
        cup.findViewById(card == 0 ? R.id.food_card_view_0 : R.id.food_card_view_1).performClick();
        // After the last choice the activity finishes and loads no further pair, so only the title
        // is read.
        if (!cup.isFinishing()) {
            assertTrue(waitUntil(() -> tag(cup, 0) != null && tag(cup, 0) != before[0]
                    && tag(cup, 1) != null && tag(cup, 1) != before[1]));
        }
        return title(cup);
    }

    @Test
    public void foodBookListShowsBooksAndOpensTheirWorldcup() {
        FoodBookListActivity list = open(FoodBookListActivity.class);
        ListView rows = list.findViewById(R.id.food_book_list);
        assertTrue(waitUntil(() -> rows.getAdapter().getCount() == 2));
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("야식 월드컵", text(row, R.id.food_book_name));
        assertEquals("★ 4", text(row, R.id.food_book_star));
        assertEquals("5강", text(row, R.id.food_book_count));
        assertEquals("3번 플레이", text(row, R.id.food_book_play_count));
        // The row image URL joins the image host from the server's preference call with the book's
        // image name.
        assertEquals(server.baseUrl() + "images/book2.png", FoodBookListAdapter.imageSrcList.get(1));
        ImageView image = row.findViewById(R.id.food_book_image);
        assertTrue(waitUntil(() -> image.getDrawable() != null));

        rows.performItemClick(row, 1, 1);
        Intent intent = nextStarted();
        assertEquals(WorldcupIngActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 is the second book, so the intent's URL is the read-from-book API with id 2
        // appended.
        assertEquals(MainActivity.readFromFoodBookAPI + 2, intent.getStringExtra("foodDataUrl"));
    }

    @Test
    public void evenWorldcupPlaysToTheWinner() throws JSONException {
        // The activity is only created here, before its foods arrive. The early tap therefore
        // shows the wait toast, and the activity is started and made visible only afterwards.
        ActivityController<WorldcupIngActivity> created = Robolectric.buildActivity(WorldcupIngActivity.class, play(0)).create();
        WorldcupIngActivity cup = created.get();
        CardView card0 = cup.findViewById(R.id.food_card_view_0);
        card0.performClick();
        assertEquals("잠시만 로딩될 때 까지 기다려주세요.", ShadowToast.getTextOfLatestToast());
        created.start().resume().visible();

        assertTrue(waitUntil(() -> tag(cup, 0) != null && tag(cup, 1) != null));
        // With four foods the first round is titled as a round of four, with two matches before
        // the final.
        assertEquals("입맛월드컵 4강전 1매치", title(cup));
        assertEquals("김치찌개", text(card0, R.id.food_name));
        assertEquals("칼칼하고 깊은 국물", text(card0, R.id.food_desc));
        assertEquals("@kimchi_cook", text(card0, R.id.creator_name));
        assertEquals(View.VISIBLE, card0.findViewById(R.id.insta_logo).getVisibility());
        View card1 = cup.findViewById(R.id.food_card_view_1);
        assertEquals("불고기", text(card1, R.id.food_name));
        assertEquals(View.GONE, card1.findViewById(R.id.insta_logo).getVisibility());
        // The logged request ends with a space because a GET has an empty body.
        assertTrue(server.requests.contains("GET /images/food1.png "));
        ImageView image = card0.findViewById(R.id.food_image);
        assertTrue(waitUntil(() -> image.getDrawable() != null));

        card0.performClick();
        // A second tap before the next pair has loaded only asks the user to wait.
        card0.performClick();
        assertEquals("잠시만 로딩될 때 까지 기다려주세요.", ShadowToast.getTextOfLatestToast());
        // Only one food has been passed on, which shows that the second tap was not counted as a
        // choice.
        assertEquals(1, cup.passedFoods.length());
        assertTrue(waitUntil(() -> tag(cup, 0) != null && tag(cup, 1) != null));
        assertEquals("입맛월드컵 4강전 2매치", title(cup));
        assertEquals("비빔밥", text(card0, R.id.food_name));
        assertEquals("입맛월드컵 결승전", choose(cup, 1));
        // The left card's food is read before the final tap so that the victory screen can be
        // checked against it.
        String winner = tag(cup, 0).get("food_name");
        choose(cup, 0);
        assertTrue(cup.isFinishing());

        WorldcupVictoryActivity victory = follow(WorldcupVictoryActivity.class);
        // The title's 1/4 reflects the four foods of this book.
        assertEquals("입맛월드컵 1/4우승", text(victory.getWindow().getDecorView(), R.id.worldcup_victory_title));
        assertEquals(winner, text(victory.getWindow().getDecorView(), R.id.worldcup_victory_name));
        assertEquals("오늘의 입맛은 " + winner + " 이신걸요~??", text(victory.getWindow().getDecorView(), R.id.worldcup_victory_desc));
        ImageView winnerImage = victory.findViewById(R.id.worldcup_victory_image);
        assertTrue(waitUntil(() -> winnerImage.getDrawable() != null));
    }

    @Test
    public void oddRoundCarriesItsLastFoodIntoTheNextRound() throws JSONException {
        // No image can be had here; the cards are still filled and played.
        MainActivity.S3Host = server.baseUrl() + "gone/";
        WorldcupIngActivity cup = open(WorldcupIngActivity.class, play(1));
        assertTrue(waitUntil(() -> tag(cup, 0) != null && tag(cup, 1) != null));
        assertEquals("입맛월드컵 5강전 1매치", title(cup));
        // Five foods give two matches in the first round. The unplayed fifth food is carried into
        // the next round.
        assertEquals("입맛월드컵 5강전 2매치", choose(cup, 0));
        assertEquals("입맛월드컵 3강전 1매치", choose(cup, 1));
        // The two winners plus the carried food make three candidates, and the list is expected to
        // include 라면.
        assertEquals(3, cup.roundCandidates.length());
        assertTrue(cup.roundCandidates.toString().contains("라면"));
        assertEquals("입맛월드컵 결승전", choose(cup, 0));
        // The single match of the round of three leaves its winner and the carried food, two
        // candidates for the final.
        assertEquals(2, cup.roundCandidates.length());
        choose(cup, 1);
        WorldcupVictoryActivity victory = follow(WorldcupVictoryActivity.class);
        assertEquals("입맛월드컵 1/5우승", text(victory.getWindow().getDecorView(), R.id.worldcup_victory_title));
        // The victory intent still carries an image source even though no image could be loaded.
        assertNotNull(victory.getIntent().getStringExtra("imageSrc"));
    }
}
