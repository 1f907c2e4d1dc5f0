/*
 * Fixed set of shapes a model item can have, stored in ModelItem.shape.
 */
package app.catalog.model.spec

enum class ModelShape {
    ModelShapeRectangle,
    ModelShapeRound,
    ModelShapeSquare,
}
