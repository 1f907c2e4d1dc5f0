/*
 * Marker type, with no members, for features attached to a model item.
 */
package app.catalog.model.spec

interface ModelFeature {
}
