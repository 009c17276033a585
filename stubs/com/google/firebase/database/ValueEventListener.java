/*
 * Stand-in for Firebase Realtime Database: told the value of a node once it is read.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
