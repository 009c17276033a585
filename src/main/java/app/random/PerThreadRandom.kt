/*
 * Returns the Random held by its own Storage instance on each request.
 */
package app.random

import java.util.Random

internal class PerThreadRandom : PlatformRandom() {
    private val implStorage = Storage()
    override fun getRandom(): Random = implStorage.get()
}
