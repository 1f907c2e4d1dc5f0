/*
 * Fixed set of model types; filterByLineAndType in ModelCatalog selects items by it.
 */
package app.catalog.model.spec

enum class ModelType {
    ModelTypePonto,
    ModelTypeAlca,
    ModelTypeEmbutir,
    ModelTypePerfil,
}
