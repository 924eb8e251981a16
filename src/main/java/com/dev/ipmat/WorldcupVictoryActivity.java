/*
 * Shows the tournament result from the intent extras title, name, desc and imageSrc, loading the
 * image from MainActivity.S3Host followed by the relative path.
 */
package com.dev.ipmat;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class WorldcupVictoryActivity extends AppCompatActivity {

    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_worldcup_victory);

        // 초기 설정
        InitializeLayout();

        ContentValues params = new ContentValues();
    }

    /**
     * All four extras are read from getExtras() without a null check, so launching this screen
     * without them throws here.
     */
    public void InitializeLayout() {
        DrawerSetter drawerSetter = new DrawerSetter(this);
        drawerSetter.setAuto();

        TextView worldcupVictoryTitle = findViewById(R.id.worldcup_victory_title);
        TextView worldcupVictoryName = findViewById(R.id.worldcup_victory_name);
        TextView worldcupVictoryDesc = findViewById(R.id.worldcup_victory_desc);

        Intent intent = new Intent(getApplicationContext(),WorldcupVictoryActivity.class);
        extras = getIntent().getExtras();
        worldcupVictoryTitle.setText((String) extras.get("title"));
        worldcupVictoryName.setText((String) extras.get("name"));
        worldcupVictoryDesc.setText((String) extras.get("desc"));

        String imageSrc = (String) extras.get("imageSrc");
        ImageView worldcupVictoryImage = findViewById(R.id.worldcup_victory_image);
        // imageSrc is a relative path, so the host prefix is added here before Picasso loads it.
        Picasso.get().load(MainActivity.S3Host + imageSrc).into(worldcupVictoryImage);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so this activity contributes no menu entries.
        return true;
    }

    /**
     * Only stores its url and values; the background step returns null and the post step does
     * nothing.
     */
    public class NetworkTask extends AsyncTask<Void, Void, String> {

        String url;
        ContentValues values;

        NetworkTask(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
