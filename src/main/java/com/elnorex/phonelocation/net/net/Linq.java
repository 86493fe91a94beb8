/*
 * Wraps a list; map builds a new Linq over the mapped items, and join turns the items into one
 * string.
 */
package com.elnorex.phonelocation.net.net;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Small list pipeline: Linq.of(list).map(...).join(", "). A null list counts as empty.
 */
public class Linq<T> {
    private final List<T> items;

    private Linq(List<T> items) {
        // The given list is held as is, not copied.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public static <T> Linq<T> of(List<T> items) {
        return new Linq<>(items);
    }

    public <R> Linq<R> map(Function<? super T, ? extends R> mapper) {
        List<R> mapped = new ArrayList<>();
        for (T item : items) {
            mapped.add(mapper.apply(item));
        }
        return new Linq<>(mapped);
    }

    public String join(String separator) {
        List<String> parts = new ArrayList<>();
        for (T item : items) {
            // String.valueOf turns null items into "null"; e.g. of([1, 2]).map(x -> x * 2).join(",
            // ") gives "2, 4", and an empty list gives "".
            parts.add(String.valueOf(item));
        }
        return String.join(separator, parts);
    }
}
