/*
 * Stands for antistatic.spinnerwheel.OnWheelScrollListener of android-spinnerwheel (no artifact is
 * served); written from its callers, SelectPriceActivity and GiftCardActivity.
 */
package antistatic.spinnerwheel;

/**
 * Told when a wheel starts turning and when it has come to rest on an item.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
