/*
 * Anything that accepts a Material ShapeAppearanceModel.
 */
package app.core;

import com.google.android.material.shape.ShapeAppearanceModel;

public interface ShapeAppearanceHost {
    void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel);
}
