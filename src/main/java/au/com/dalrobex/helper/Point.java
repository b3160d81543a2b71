package au.com.dalrobex.helper;

/** A point of a polygon in map coordinates, as Utils' area and centroid sums read it. */
class Point {
    double x;
    double y;

    Point() {
    }

    Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
