package com.synoria.map.adapters;

/**
 * The items of a wheel picker, shown by their text.
 */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/** The text of the item at index, or null outside the items. */
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null)
			return null;
		return items[index].toString();
	}

	/** The length of the longest item text. */
	public int getMaximumLength() {
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String text = getItem(i);
			if (text != null && text.length() > max)
				max = text.length();
		}
		return max;
	}
}
