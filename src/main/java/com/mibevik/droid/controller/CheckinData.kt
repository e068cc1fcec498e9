/*
 * Holds two lists of users, users and winked, each defaulting to empty.
 */
package com.mibevik.droid.controller

import com.mibevik.droid.datamodels.User

class CheckinData {
    val users: List<User> = emptyList()
    val winked: List<User> = emptyList()
}
