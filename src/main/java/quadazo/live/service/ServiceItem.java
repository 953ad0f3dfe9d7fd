/*
 * Serializable model of one service result, small enough to pass between screens as an Intent
 * extra. Besides the service's own fields it carries a fixed view-type code that adapters use to
 * choose a row layout. It also holds the list of ServiceType categories the service offers, plus
 * flags marking the item's position in a list.
 */
package quadazo.live.service;

import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceItem implements Serializable {

    /**
     * Set only through the constructor; 0, the no-argument default, is the plain service row in
     * ServiceListAdapter.
     */
    private int type;
    public int id;
    public String name;
    public boolean online;
    public double distance;
    public double rating;
    public int reviews;
    public String icon;

    public List<ServiceType> serviceTypes = new ArrayList<>();

    /**
     * Set by whoever builds the list; ServiceListAdapter uses these to shape margins, padding and
     * the divider.
     */
    public boolean isLastItem;
    public boolean isFirstItem;

    public ServiceItem(int type) {
        this.type = type;
    }

    public ServiceItem(){
        this(0);
    }

    public int getType() {
        return type;
    }



    public interface OnServiceResultItemSelected {
        void onClick(View item, ServiceItem parent);
    }

    public static class ServiceType implements Serializable {
        public int id;
        public String name;
        public String icon;

        /**
         * Returning name lets TextUtils.join list the category names directly.
         */
        public String toString() {
            return name;
        }
    }
}
