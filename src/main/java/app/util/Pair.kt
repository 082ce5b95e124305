/*
 * Holds two values, is serializable, and prints as (first, second).
 */
package app.util

import java.io.Serializable

data class Pair<A, out B>(val first: A, val second: B) : Serializable {

    override fun toString(): String = "($first, $second)"
}
