/*
 * Holds only an empty companion object and defines no members.
 */
package com.mx.brivonix.mine.repository

class UserRoomMigration {

    companion object
}
