/*
 * Lists food books fetched from the server and opens a play screen for the tapped one. onCreate
 * builds the drawer and an empty list bound to the adapter, then starts a GET request. When the
 * request returns, each JSON entry becomes a FoodBookItem added to the list the adapter holds, and
 * the adapter is told to redraw.
 */
package com.dev.ipmat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dev.ipmat.Network.MyNetworkRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodBookListActivity extends AppCompatActivity {
    ListView listView;
    DrawerSetter ds;
    ArrayList<FoodBookItem> list_itemArrayList;
    FoodBookListAdapter foodBookListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_book_list_main);
        InitializeLayout();

        String url = MainActivity.readAllFoodBookAPI;

        // Started after InitializeLayout, so the adapter and its list already exist when the
        // response handler fills them.
        new FoodBookGetter(url,"GET","").execute();

    }

    public void InitializeLayout(){

        ds = new DrawerSetter(this);
        ds.setAuto();
        list_itemArrayList = new ArrayList<>();

        listView = findViewById(R.id.food_book_list);
        //DB 또는 서버로부터 받아와야 함
        foodBookListAdapter = new FoodBookListAdapter(this,list_itemArrayList,15);

        listView.setAdapter(foodBookListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FoodBookListActivity.this, WorldcupIngActivity.class);
                intent.putExtra("food_book_id", list_itemArrayList.get(position).id);
                // The address is the per-book base with the numeric id appended; for example, id 7
                // gives the base followed by 7.
                intent.putExtra("foodDataUrl",MainActivity.readFromFoodBookAPI+list_itemArrayList.get(position).id);
                // With CLEAR_TOP, if this activity is already in the task, the screens above it
                // are closed rather than a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);           }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public class FoodBookGetter extends MyNetworkRequest {

        public FoodBookGetter(String url, String method, String text) {
            super(url, method, text);
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {

                foodBookListAdapter.totalSize = responseJSONArray.length();

                for (int i = 0; i < responseJSONArray.length(); i++) {
                    JSONObject jo = responseJSONArray.getJSONObject(i);
                    if (i == 0) {
                        System.out.print(jo);
                    }

                    // Each image path is prefixed with the storage host and added to the adapter's
                    // static list.
                    FoodBookListAdapter.imageSrcList.add(MainActivity.S3Host + jo.getJSONObject("fields").optString("image"));
                    // pk, playCount and the food array use strict getters, so a missing one throws
                    // and ends the loop at that entry. Name, star and image fall back to defaults
                    // through opt. The food count is the length of the food array.
                    list_itemArrayList.add(new FoodBookItem(jo.getInt("pk"), jo.getJSONObject("fields").optString("food_book_name"), jo.getJSONObject("fields").optInt("star"), jo.getJSONObject("fields").optString("image"), jo.getJSONObject("fields").getJSONArray("food").length(),jo.getJSONObject("fields").getInt("playCount")));
                    ImageView mImage = foodBookListAdapter.getView(i, null, null).findViewById(R.id.food_book_image);
                    mImage.setImageResource(R.drawable.test);
                    foodBookListAdapter.notifyDataSetChanged();
                }

                foodBookListAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
