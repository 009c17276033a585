/*
 * Stand-in for the Firebase Kotlin extensions' entry point.
 */
package com.google.firebase.ktx

object Firebase
