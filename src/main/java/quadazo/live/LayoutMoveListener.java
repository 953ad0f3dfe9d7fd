package quadazo.live;

/**
 * Notified when a layout moves; xxPercent is a float while yyPercent is an int.
 */
public interface LayoutMoveListener {
    public void onMoveLayout(float xxPercent,int yyPercent);

}
