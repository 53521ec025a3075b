/*
 * Feeds a wheel either from a string list, when start is 0, or from the inclusive integer range
 * start to end otherwise.
 */
package app.ui;

import java.util.ArrayList;

/**
 * Wheel adapter backed by a list or a number range.
 */
public class ListWheelAdapter implements WheelDataSource {

    private ArrayList<String> items;
    private String format;
    private int start, end;

    public ListWheelAdapter(int start, int end, ArrayList<String> items,
                            String format) {
        this.start = start;
        this.end = end;
        this.items = items;
        this.format = format;
    }

    @Override
    public int getItemCount() {
        // A start of 0 always selects list mode, so a range beginning at 0 cannot be expressed;
        // e.g. 1 to 12 gives 12 items.
        if (start == 0) {
            return items.size();
        } else {
            return end - start + 1;
        }
    }

    @Override
    public int getMaxLength() {
        // Digits of the larger absolute bound plus one for a minus sign, e.g. -5 to 12 gives 2 + 1
        // = 3; list mode uses the same bounds.
        int maxValueLength = Integer.toString(
                Math.max(Math.abs(end), Math.abs(start))).length();
        if (start < 0) {
            maxValueLength++;
        }
        return maxValueLength;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemCount()) {
            if (start != 0) {
                int value = start + index;
                if (format != null) {
                    // e.g. format %02d turns value 3 into 03; indexes outside the count return
                    // null.
                    return String.format(format, value);
                } else {
                    return Integer.toString(value);
                }
            } else {
                return items.get(index);
            }
        }
        return null;
    }
}
