/*
 * Holds a map service's endpoint URLs as public static strings, most built by appending a path to
 * one base address when the class initializes.
 */
package quadazo.maps.api;

public class Constants {
   /**
    * Each field below except STYLE_URL is concatenated from this value during static
    * initialization; since none are final, assigning a new base later leaves already-built URLs on
    * the old host.
    */
   public static String baseURL ="http://app.mapservice.example";
    public static String SEARCH_ALL=baseURL +"/map_api/search/all";
    public static String GET_NEAR_BY =baseURL+  "/map_api/search/amenity";
    public static String REVERSE_WAY= baseURL+"/map_api/geocode/reverse/wayregion";
    public static String REVERSE_GEOCODE = baseURL+"/map_api/geocode/reverse";
    /**
     * Unlike its neighbours, this address does not derive from baseURL and names a separate tile
     * host, so changing the base leaves it untouched.
     */
    public static String STYLE_URL = "http://tilesv3.mapservice.example/styles/Combined/style.json";
    public static String POI_TYPE = baseURL +"/map_api/poi/types";
    public static String ADDRESS_GET = baseURL +"/map_api/address/get";
    public static String POI_NEARBY = baseURL+"/map_api/poi/nearby";
    public static String SEARCH_REGION = baseURL +"/map_api/search/region";
    public static String SEARCH_REGIONBOUD= baseURL +"/map_api/search/regionbounded";
    public static String SEARCH_GUIDED = baseURL+"/map_api/search/guided";
    public static String PLACE_WAY = baseURL+"/map_api/place/way";
    public static String PLACE_ADDRESS = baseURL+"/map_api/place/address";
    public static String PLACE_PLACE = baseURL+"/map_api/place";
    /**
     * Transport lookups share the /map_api/transport prefix, except TRAIN_SEARCH_STATION, which
     * sits directly under /map_api/train.
     */
    public static  String TRANSPORT_NEAR_BY= baseURL+"/map_api/transport/nearby_stop";
    public static  String JOURUNEY_PLANNER= baseURL+"/map_api/transport/jp";
    public static String TRANSPORT_TRAIN_DEST= baseURL+"/map_api/transport/train/destination";
    public static String TRAIN_SEARCH_STATION= baseURL+"/map_api/train/search_from_station";
    public static String TRANSPORT_TRAIN_ROUTE = baseURL +"/map_api/transport/train/route";
    public static String TRANSPORT_TRAIN_DETAIL=baseURL+"/map_api/transport/train/details";
    public static String LOAD_ROUTE=baseURL+"/map_api/transport/loadroute";
    public static String BUS_DETAIL=baseURL+"/map_api/transport/bus/details";
    public static String BUS_DESTINATION=baseURL+"/map_api/transport/bus/destination";
    public static String BUS_SOURCE=baseURL+"/map_api/transport/bus/source";
    public static String  BUS_ROUTE=baseURL+"/map_api/transport/bus/route";

}
