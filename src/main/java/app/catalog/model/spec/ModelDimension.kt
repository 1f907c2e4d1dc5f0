/*
 * Marker type, with no members, for the measurements of a model item.
 */
package app.catalog.model.spec

interface ModelDimension {
}
