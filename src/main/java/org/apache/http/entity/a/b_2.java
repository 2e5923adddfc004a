/*
 * Holds headers in two views: a list in insertion order for iteration and printing, and a map from
 * the lower-cased name to every header added under it, for lookup that ignores case.
 */
package org.apache.http.entity.a;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class b_2 implements Iterable<f> {
    private final List<f> a = new LinkedList();
    private final Map<String, List<f>> b = new HashMap();

    public final void a(f header) {
        // Locale.US keeps lower-casing independent of the device locale, so "Content-Type" and
        // "content-type" share one list; duplicates are kept in both views.
        String key = header.a.toLowerCase(Locale.US);
        List<f> list = this.b.get(key);
        if (list == null) {
            list = new LinkedList();
            this.b.put(key, list);
        }
        list.add(header);
        this.a.add(header);
    }

    /**
     * Returns the earliest header added under the name, or null when there is none; a null name
     * throws from toLowerCase.
     */
    public final f a(String name) {
        List<f> list = this.b.get(name.toLowerCase(Locale.US));
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public final Iterator<f> iterator() {
        // The unmodifiable view makes the iterator's remove throw, so callers cannot drop a header
        // from the list while it stays in the map.
        return Collections.unmodifiableList(this.a).iterator();
    }

    @Override
    public final String toString() {
        return this.a.toString();
    }
}
