/*
 * Holds one food book row for the list screen: its server id, name, star count, image path, food
 * count and play count.
 */
package com.dev.ipmat;

public class FoodBookItem {
    private String food_book_name;
    private String desc;
    private String food_tag;
    private int star;
    /**
     * These public fields are read directly by the list screen; for example, id is used to build
     * the request for one book.
     */
    public int numberOfFoods;
    public int playCount;
    public int id;

    private String food_image_src;

    public String getFood_image_src() {
        return food_image_src;
    }

    public void setFood_image_src(String food_image_src) {
        this.food_image_src = food_image_src;
    }

    /**
     * The image argument fills food_image_src. The tag stays null until setFood_tag is called.
     */
    public FoodBookItem(int id, String food_book_name, int star, String http_url, int numberOfFoods, int playCount) {
        this.id = id;
        this.food_book_name = food_book_name;
        this.star = star;
        this.food_image_src = http_url;
        this.numberOfFoods = numberOfFoods;
        this.playCount = playCount;
    }

    public String getFood_book_name() {
        return food_book_name;
    }

    public void setFood_book_name(String food_book_name) {
        this.food_book_name = food_book_name;
    }

    public int getFood_book_star() {
        return star;
    }


    public void setFood_tag(String food_tag) {
        this.food_tag = food_tag;
    }
}
