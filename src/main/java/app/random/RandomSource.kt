package app.random

import java.io.Serializable

abstract class RandomSource {

    /**
     * Generates the next random number in the sequence.
     */
    abstract fun nextInt(): Int

    /**
     * Default implementation of the [RandomSource], available as the companion instance.
     */
    companion object Default : RandomSource(), Serializable {

        /**
         * Created once when the companion object is initialised; every nextInt call delegates to
         * it.
         */
        private val instance: RandomSource = kotlin.internal.IMPLEMENTATIONS.defaultPlatformRandom()

        /** @suppress */
        override fun nextInt(): Int {
            return instance.nextInt()
        }
    }
}
