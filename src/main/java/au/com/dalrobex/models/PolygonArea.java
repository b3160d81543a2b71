/*
 * Holds a polygon's outline as a list of lists of doubles. It starts empty rather than null,
 * though the setter can replace it with null.
 */
package au.com.dalrobex.models;

import java.util.ArrayList;
import java.util.List;

public class PolygonArea {

    private List<List<Double>> Coordinates = new ArrayList<>();

    public List<List<Double>> getCoordinates() {
        return Coordinates;
    }

    public void setCoordinates(List<List<Double>> coordinates) {
        Coordinates = coordinates;
    }


}
