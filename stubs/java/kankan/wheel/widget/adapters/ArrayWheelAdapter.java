package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Stand-in for the android-wheel library's ArrayWheelAdapter: the items of a
 * WheelView, taken from an array; each item is shown as its toString().
 */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	/** context 仅为与调用方一致；文字由 WheelView 绘制 */
	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		// Out-of-range index or null item gives "" here; android-wheel returns null for an index
		// out of range.
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			return "";
		}
		return items[index].toString();
	}
}
