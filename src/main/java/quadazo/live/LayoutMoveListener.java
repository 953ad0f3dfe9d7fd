package quadazo.live;

/**
 * Notified when a layout moves: its new y position and the move's duration in milliseconds.
 */
public interface LayoutMoveListener {
    public void onMoveLayout(float y,int duration);

}
