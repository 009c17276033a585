/*
 * Stand-in for Firebase Realtime Database: why a read was cancelled.
 */
package com.google.firebase.database;

public class DatabaseError {
}
