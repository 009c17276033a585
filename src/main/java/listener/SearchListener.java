/*
 * Single callback through which the list and word-page fragments send word requests to their
 * activity.
 */
package listener;

import com.elratra.app.pocketthesaurus.model.NameValuePair;

/**
 * Implemented by the screen that opens words: the name says where the request comes from, the
 * value carries the word or the item that holds it.
 */
public interface SearchListener {
    void onSearch(NameValuePair nameValuePair);
}
