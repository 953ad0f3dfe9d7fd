/*
 * Plain holder for one review entry: an id, titles in two forms (the EN and BN fields), a float
 * rating and a description, all set together by the constructor and each readable and replaceable
 * through its own getter and setter.
 */
package quadazo.live.model;

public class MyReviews {
    private String ReviewId;
    private String ReviewTitleEN;
    private String ReviewTitleBN;
    private float Rating;
    private String ReviewDes;

    /**
     * Stores each argument exactly as given, with no null or range checks, so a rating outside any
     * expected scale is kept unchanged.
     */
    public MyReviews(String reviewId, String reviewTitleEN, String reviewTitleBN, float rating, String reviewDes) {
        ReviewId = reviewId;
        ReviewTitleEN = reviewTitleEN;
        ReviewTitleBN = reviewTitleBN;
        Rating = rating;
        ReviewDes = reviewDes;
    }

    public String getReviewDes() {
        return ReviewDes;
    }

    public void setReviewDes(String reviewDes) {
        ReviewDes = reviewDes;
    }

    public String getReviewId() {
        return ReviewId;
    }

    public void setReviewId(String reviewId) {
        ReviewId = reviewId;
    }

    public String getReviewTitleEN() {
        return ReviewTitleEN;
    }

    public void setReviewTitleEN(String reviewTitleEN) {
        ReviewTitleEN = reviewTitleEN;
    }

    public String getReviewTitleBN() {
        return ReviewTitleBN;
    }

    public void setReviewTitleBN(String reviewTitleBN) {
        ReviewTitleBN = reviewTitleBN;
    }

    public float getRating() {
        return Rating;
    }

    public void setRating(float rating) {
        Rating = rating;
    }
}
