/*
 * Reports whether scrollable content sits at its top or bottom.
 */
package quadazo.live.search;

public interface ScrollStateAwareObject {
    boolean isNotScrolled();
    boolean isFullyScrolled();
}
