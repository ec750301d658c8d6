/*
 * Immutable 2D float point with exact value equality and Euclidean distance through ZXing's
 * MathUtils. It also has a routine that reorders three points in place by side length and turning
 * direction.
 */
package app.core;

import com.google.zxing.common.detector.MathUtils;

public class Point {
    private final float x;
    private final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns the z component of (c - b) × (a - b), which is zero for collinear points and whose
     * sign gives the turn direction. For b (0,0), a (1,0), c (0,1) it is -1.
     */
    private static float crossProduct(Point a, Point b, Point c) {
        return (c.x - b.x) * (a.y - b.y) - (c.y - b.y) * (a.x - b.x);
    }

    public static float distance(Point a, Point b) {
        return MathUtils.distance(a.x, a.y, b.x, b.y);
    }

    // Puts the vertex opposite the longest side in the middle, the other two in a fixed turning order.
    public static void orderTriangle(Point[] p) {
        float a = distance(p[0], p[1]);
        float b = distance(p[1], p[2]);
        float c = distance(p[0], p[2]);
        Point h, i, j;
        // On equal lengths the earlier branch wins, so an equilateral triangle keeps p[0] as the
        // middle vertex.
        if (b >= a && b >= c) {

            h = p[0];
            i = p[1];
            j = p[2];
        } else if (c >= b && c >= a) {
            h = p[1];
            i = p[0];
            j = p[2];
        } else {
            h = p[2];
            i = p[0];
            j = p[1];
        }

        // A negative cross product swaps the two outer vertices, so every result has the same
        // orientation around h.
        if (crossProduct(i, h, j) < 0) {
            Point temp = i;
            i = j;
            j = temp;
        }

        p[0] = i;
        p[1] = h;
        p[2] = j;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final boolean equals(Object other) {
        if (other instanceof Point) {
            Point otherPoint = (Point) other;
            return x == otherPoint.x && y == otherPoint.y;
        }
        return false;
    }

    public final int hashCode() {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }

    public final String toString() {
        return "(" + x + ',' + y + ')';
    }
}
