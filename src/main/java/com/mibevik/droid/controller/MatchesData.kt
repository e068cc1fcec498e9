/*
 * Holds matched users split into live and past lists, both empty by default.
 */
package com.mibevik.droid.controller

import com.mibevik.droid.datamodels.User

class MatchesData {
    val live: List<User> = listOf()
    val past: List<User> = listOf()
}
