/*
 * Defines the multipart header modes 1 and 2 that c_2 compares against; a() returns a copy of the
 * pair.
 */
package org.apache.http.entity.a;

public final class d_2 {
    public static final int b;
    private static final int[] c;
    public static final int a;

    static {
        a = 1;
        b = 2;
        c = new int[]{a, b};
    }

    public static final int[] a() {
        return (int[]) c.clone();
    }

    protected d_2() {
    }
}
