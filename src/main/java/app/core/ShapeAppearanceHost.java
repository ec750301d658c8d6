package app.core;

/**
 * Implemented by anything whose shape appearance model can be replaced from outside.
 */
public interface ShapeAppearanceHost {
    void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel);
}
