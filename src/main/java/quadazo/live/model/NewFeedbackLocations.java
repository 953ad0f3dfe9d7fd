/*
 * Holds one place offered for feedback: an id, a name and an address each in a _bn and an _en
 * form, a Mapbox LatLng position and a JSONObject of further details. The constructor sets all
 * seven fields, and every field has its own getter and setter.
 */
package quadazo.live.model;

import com.mapbox.mapboxsdk.geometry.LatLng;

import org.json.JSONObject;

public class NewFeedbackLocations {
    private String id;
    private String name_bn;
    private String name_en;
    private String addr_bn;
    private String addr_en;
    private JSONObject details;
    private LatLng location;

    /**
     * The parameter order puts location before details, the reverse of the field order, so
     * positional callers must pass the LatLng sixth and the JSONObject last.
     */
    public NewFeedbackLocations(String id, String name_bn, String name_en, String addr_bn, String addr_en, LatLng location, JSONObject details) {
        this.id = id;
        this.name_bn = name_bn;
        this.name_en = name_en;
        this.addr_bn = addr_bn;
        this.addr_en = addr_en;
        this.details = details;
        this.location = location;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName_bn() {
        return name_bn;
    }

    public void setName_bn(String name_bn) {
        this.name_bn = name_bn;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getAddr_bn() {
        return addr_bn;
    }

    public void setAddr_bn(String addr_bn) {
        this.addr_bn = addr_bn;
    }

    public String getAddr_en() {
        return addr_en;
    }

    public void setAddr_en(String addr_en) {
        this.addr_en = addr_en;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    /**
     * Returns the JSONObject reference held in the field, so changes made through the returned
     * object show in this one.
     */
    public JSONObject getDetails() {
        return details;
    }

    public void setDetails(JSONObject details) {
        this.details = details;
    }
}
