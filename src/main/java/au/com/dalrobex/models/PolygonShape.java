/*
 * Combines an outer PolygonArea with a list of ExclusionPolygonArea entries. The outer area is
 * null until set, while the exclusion list starts empty. The field PolygonArea shares its type's
 * name, so inside this class the bare name used as a value means the field.
 */
package au.com.dalrobex.models;

import java.util.ArrayList;
import java.util.List;

public class PolygonShape {

    private PolygonArea PolygonArea;

    private List<ExclusionPolygonArea> ExclusionPolygonAreas = new ArrayList<>();

    public PolygonArea getPolygonArea() {
        return PolygonArea;
    }

    public void setPolygonArea(PolygonArea polygonArea) {
        PolygonArea = polygonArea;
    }

    public List<ExclusionPolygonArea> getExclusionPolygonAreas() {
        return ExclusionPolygonAreas;
    }

    public void setExclusionPolygonAreas(List<ExclusionPolygonArea> exclusionPolygonAreas) {
        ExclusionPolygonAreas = exclusionPolygonAreas;
    }
}
