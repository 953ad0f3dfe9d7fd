package quadazo.live.service;

/**
 * One review of a service: its id, the reviewer's name and picture URL, the rating and the text.
 */
public class ReviewItem {
    private long id;
    private String name;
    private String imageUrl;
    private float rating;
    private String review;
    private int type;

    public ReviewItem(long id, String name, String imageUrl, float rating, String review, int type) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.rating = rating;
        this.review = review;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public float getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }

    public int getType() {
        return type;
    }
}
