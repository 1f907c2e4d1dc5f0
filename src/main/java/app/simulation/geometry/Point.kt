/*
 * Holds an immutable, serializable pair of float coordinates.
 */
package app.simulation.geometry

import java.io.Serializable

class Point(val x: Float, val y: Float) : Serializable
