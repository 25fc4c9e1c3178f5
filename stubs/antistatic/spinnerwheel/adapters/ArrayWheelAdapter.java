/*
 * Stands for antistatic.spinnerwheel.adapters.ArrayWheelAdapter of android-spinnerwheel (no
 * artifact is served); a small replacement written from its callers, SelectPriceActivity and
 * GiftCardActivity.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Gives a wheel one item view per array element, showing the element's text.
 */
public class ArrayWheelAdapter<T> {

    private final Context context;
    private final T[] items;
    /** Layout of one item; 0 means a plain TextView. */
    private int itemResource;
    /** Id of the TextView inside the item layout; 0 means the layout itself is the TextView. */
    private int itemTextResource;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public int getItemsCount() {
        return items.length;
    }

    /** The view of item {@code index}, made from the item layout and filled with its text. */
    public View getItem(int index) {
        // The library's adapter also takes a view to reuse and a parent, and gives null for an
        // index outside the items. Here every call makes a new view, and a bad index throws.
        View view;
        if (itemResource != 0) {
            view = LayoutInflater.from(context).inflate(itemResource, null);
        } else {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(20);
            text.setPadding(0, 8, 0, 8);
            view = text;
        }
        TextView text = (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
        text.setText(String.valueOf(items[index]));
        return view;
    }
}
