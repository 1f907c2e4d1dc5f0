/*
 * Product line of a collection; any unrecognised line text maps to Other.
 */
package app.model.collection

enum class ModelCollectionLine {
    ModelCollectionLineVecchia,
    ModelCollectionLineNordic,
    ModelCollectionLineOther    //Miscellaneous lines
}
