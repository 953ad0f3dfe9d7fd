package quadazo.live.service;

/**
 * One selectable row of the service form: a coverage area (type 1) or a service or supply category
 * (type 0, with an icon). The state is whether the user ticked it.
 */
public class ServiceAddListItem {
    private String ItemName;
    private String ItemID;
    private String DrawableURL;
    private int ItemType;
    private boolean ItemState;

    public ServiceAddListItem(String itemName, String itemID, String drawableURL, int itemType, boolean itemState) {
        ItemName = itemName;
        ItemID = itemID;
        DrawableURL = drawableURL;
        ItemType = itemType;
        ItemState = itemState;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public String getItemID() {
        return ItemID;
    }

    public void setItemID(String itemID) {
        ItemID = itemID;
    }

    public String getDrawableURL() {
        return DrawableURL;
    }

    public void setDrawableURL(String drawableURL) {
        DrawableURL = drawableURL;
    }

    public int getItemType() {
        return ItemType;
    }

    public boolean isItemState() {
        return ItemState;
    }

    public void setItemState(boolean itemState) {
        ItemState = itemState;
    }
}
