/*
 * Lists four states that a selected model can be in.
 */
package app.simulation.mode

/**
 * Selected Model Modes
 */
enum class ModelSelectedMode {
    ModelSelectedModeStateUnknown,
    ModelSelectedModeStateNormal,
    ModelSelectedModeStateResize,
    ModelSelectedModeStateRotate
}
