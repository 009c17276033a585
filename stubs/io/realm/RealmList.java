/*
 * Stand-in for Realm Java (io.realm): a list field of a model object, stored with it.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
