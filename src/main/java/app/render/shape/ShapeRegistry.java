/*
 * Builds a read-only map from each TileShape name to its shape once, at construction. shapeFor
 * resolves a constant through its name and returns the same instance the enum holds.
 */
package app.render.shape;

import app.render.shape.mesh.TileShape;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ShapeRegistry {

    private final Map<String, Shape> shapesByName;

    public ShapeRegistry() {
        Map<String, Shape> map = new HashMap<>();
        for (TileShape shapeType : TileShape.values()) {
            map.put(shapeType.getName(), shapeType.getShape());
        }
        shapesByName = Collections.unmodifiableMap(map);
    }

    public Shape shapeFor(TileShape shapeType) {
        return shapesByName.get(shapeType.getName());
    }
}
