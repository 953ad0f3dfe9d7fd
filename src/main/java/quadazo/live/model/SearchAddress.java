package quadazo.live.model;

/**
 * One address as AddressSearch composes it: house number, road (with its way id) and region.
 */
public class SearchAddress {
    public final String house;
    public final String road;
    public final String wayId;
    public final String region;

    public SearchAddress(String house, String road, String wayId, String region) {
        this.house = house;
        this.road = road;
        this.wayId = wayId;
        this.region = region;
    }
}
