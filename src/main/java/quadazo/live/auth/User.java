/*
 * Holds one signed-in account's profile and contribution figures in a Serializable object. The
 * constructor sends first name, last name and email through setters that turn a null or the
 * literal text "null" into an empty string, and it replaces a null badge with an empty string, so
 * those getters return non-null values right after construction. Phone, service id, token time and
 * online state are not set by the constructor and keep Java defaults until their setters run.
 * getFullName and getEmailOrPhone derive display values from the stored fields.
 */
package quadazo.live.auth;

import java.io.Serializable;

public class User implements Serializable {

    private int ID;
    private String firstName;
    private String lastName;
    private long tokenTime;
    private String imageUrl;

    private String email;
    private String accessToken;
    private String phone;
    private int serviceId;
    private boolean online;

    private int contribution_level;
    private String badge;
    private int points;
    private int get_next_level_point;


    /**
     * Names and email are normalized through their setters, while imageUrl and accessToken are
     * stored exactly as given, null included.
     */
    public User(int ID, String firstName, String lastName,
                String imageUrl, String email, String accessToken,
                int contribution_level, int points, String badge, int get_next_level_point) {
        this.ID = ID;
        this.setFirstName(firstName);
        this.setLastName(lastName);
        this.imageUrl = imageUrl;
        this.accessToken = accessToken;
        this.setEmail(email);
        // A null badge becomes "" so getBadge after construction returns non-null; later setBadge
        // calls store whatever they are given, null included.
        if (badge != null) {
            this.setBadge(badge);
        } else {
            this.setBadge("");
        }
        this.setPoints(points);
        this.setContribution_level(contribution_level);
        this.setGet_next_level_point(get_next_level_point);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = this.getValOrEmptyWhenNull(firstName, "");
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = this.getValOrEmptyWhenNull(lastName, "");
    }

    public long getTokenTime() {
        return tokenTime;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Joins with one space and trims nothing, so a first name "Ann" with a null last name (stored
     * as "") gives "Ann ".
     */
    public String getFullName() {
        return (this.firstName + " " + this.lastName);
    }

    public String getEmail() {
        return email;
    }

    /**
     * A null email or the text "null" is stored as "", which getEmailOrPhone then passes over in
     * favour of the phone.
     */
    public void setEmail(String email) {
        this.email = this.getValOrEmptyWhenNull(email, null);
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Returns the value unless it is null or exactly the four-letter text "null", in which case it
     * returns an empty string; the comparison is case-sensitive, so "NULL" is kept as is.
     */
    private String getValOrEmptyWhenNull(String value, String def) {
        if (value != null && !value.equals("null")) {
            return value;
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        return "User{" +
                "ID=" + ID +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", serviceId ='" + serviceId + '\'' +
                ", accessToken='" + accessToken + '\'' +
                '}';
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = this.getValOrEmptyWhenNull(phone, null);
    }

    /**
     * Prefers a non-empty email, then a non-empty phone, else "". Example: email "" and phone
     * "555" returns "555"; phone still null from construction and email "" returns "".
     */
    public String getEmailOrPhone() {
        if (email != null && email.length() > 0)
            return email;
        if (phone != null && phone.length() > 0)
            return phone;
        return "";
    }

    public int getContribution_level() {
        return contribution_level;
    }

    public void setContribution_level(int contribution_level) {
        this.contribution_level = contribution_level;

    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;

    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public int getGet_next_level_point() {
        return get_next_level_point;
    }

    public void setGet_next_level_point(int get_next_level_point) {
        this.get_next_level_point = get_next_level_point;
    }
}
