/*
 * Holds one review as listed on screen: its id, the id of the POI it belongs to, the reviewer's
 * display name and picture as a Bitmap, the review text and a float rating. The constructor sets
 * all six fields, and each has a getter and a setter.
 */
package quadazo.live.model;

import android.graphics.Bitmap;

public class Reviews {
    private String ReviewId;
    private String PoiId;
    private String UserName;
    private String ReviewContent;
    private Bitmap UserImage;
    private float Rating;

    /**
     * AllReviews builds these from the review API, passing first and last names joined by one
     * space and a rating parsed from its text form.
     */
    public Reviews(String reviewId, String poiId, String userName, String reviewContent, Bitmap userImage, float rating) {
        ReviewId = reviewId;
        PoiId = poiId;
        UserName = userName;
        ReviewContent = reviewContent;
        UserImage = userImage;
        Rating = rating;
    }

    public Bitmap getUserImage() {
        return UserImage;
    }

    public void setUserImage(Bitmap userImage) {
        UserImage = userImage;
    }

    public String getReviewContent() {
        return ReviewContent;
    }

    public void setReviewContent(String reviewContent) {
        ReviewContent = reviewContent;
    }

    public String getReviewId() {
        return ReviewId;
    }

    public void setReviewId(String reviewId) {
        ReviewId = reviewId;
    }

    public String getPoiId() {
        return PoiId;
    }

    public void setPoiId(String poiId) {
        PoiId = poiId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public float getRating() {
        return Rating;
    }

    public void setRating(float rating) {
        Rating = rating;
    }
}
