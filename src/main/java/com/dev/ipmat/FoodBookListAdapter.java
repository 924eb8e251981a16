/*
 * Builds food book rows from a list of FoodBookItem values and a static list of image URLs, which
 * must be filled by position after the adapter is created. Each position is its own view type, so
 * a view that comes back to getView already belongs to that position. Such a view is returned
 * unchanged, and text and image are set only on a newly inflated row.
 */
package com.dev.ipmat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows one row per food book. The image of the row at position i is loaded from imageSrcList at
 * i, which FoodBookListActivity fills in row order.
 */
public class FoodBookListAdapter extends BaseAdapter {
    /**
     * Static, so one list is shared by every instance of this adapter.
     */
    public static ArrayList<String> imageSrcList = new ArrayList<>();

    Context context;
    ArrayList<FoodBookItem> list_itemArrayList;
    public int totalSize;

    public FoodBookListAdapter(Context context, ArrayList<FoodBookItem> list_itemArrayList, int totalSize) {
        this.context = context;
        this.list_itemArrayList = list_itemArrayList;
        this.totalSize = totalSize;
        // Creating an adapter empties the shared list, so URLs added for an earlier adapter never
        // show here; entries must be added after construction.
        imageSrcList.clear();
    }

    @Override
    public int getViewTypeCount() {
        return totalSize;
    }

    @Override
    public int getCount() {
        return list_itemArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return list_itemArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.food_book_item, null);
            FoodBookItem item = list_itemArrayList.get(position);
            ((TextView) view.findViewById(R.id.food_book_name)).setText(item.getFood_book_name());
            ((TextView) view.findViewById(R.id.food_book_star)).setText("★ " + item.getFood_book_star());
            ((TextView) view.findViewById(R.id.food_book_count)).setText(item.numberOfFoods + "강");
            ((TextView) view.findViewById(R.id.food_book_play_count)).setText(item.playCount + "번 플레이");
            ImageView food_book_image = view.findViewById(R.id.food_book_image);
            // Throws IndexOutOfBoundsException if no URL has been added for this position yet.
            // Picasso loads the image in the background and sets it when it arrives.
            Picasso.get().load(imageSrcList.get(position)).into(food_book_image);
        }
        return view;
    }
}
