/*
 * Holds one gallery photo with its uploader's name, picture and upload date. All values are set in
 * the constructor and only read back through getters, so an item never changes after it is built.
 */
package quadazo.live.adapter;

import android.graphics.Bitmap;

/**
 * One photo of a place with its uploader. The bitmaps are decoded already; the URLs are kept for
 * the full-screen view.
 */
public class ImageGallaryItem {
    private int id;
    /**
     * Both bitmaps stay in memory for as long as the item is referenced.
     */
    private Bitmap imageBitmap;
    private String userName;
    private Bitmap userImage;
    private String uploadDate;
    private String imageUrl;
    private String userImageUrl;

    public ImageGallaryItem(int id, Bitmap image, String userName, Bitmap userImage, String uploadDate, String imageUrl, String userImageUrl) {
        this.id = id;
        this.imageBitmap = image;
        this.userName = userName;
        this.userImage = userImage;
        this.uploadDate = uploadDate;
        this.imageUrl = imageUrl;
        this.userImageUrl = userImageUrl;
    }

    public int getId() {
        return id;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public String getUserName() {
        return userName;
    }

    public Bitmap getUserImage() {
        return userImage;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the uploader's picture URL, not the photo's URL, which comes from getImageUrl.
     */
    public String getUserURL() {
        return userImageUrl;
    }
}
