/*
 * Restring's settings: whether writes may persist, and the repository that holds the strings.
 */
package com.ice.restring

/**
 * The constructor is private, so Builder is the only way to create a config, and every config it
 * builds holds a repository.
 */
class RestringConfig private constructor(val persist: Boolean, val stringRepository: StringRepository) {

    class Builder {
        /**
         * Defaults to off, so without persist(true) Restring.setStrings always passes
         * persist=false to the repository.
         */
        private var persist = false
        private var stringRepository: StringRepository? = null

        fun persist(persist: Boolean): Builder {
            this.persist = persist
            return this
        }

        fun stringRepository(stringRepository: StringRepository): Builder {
            this.stringRepository = stringRepository
            return this
        }

        /**
         * Throws IllegalStateException when stringRepository was never called.
         */
        fun build(): RestringConfig =
            RestringConfig(persist, stringRepository ?: throw IllegalStateException("RestringConfig needs a string repository"))
    }
}
