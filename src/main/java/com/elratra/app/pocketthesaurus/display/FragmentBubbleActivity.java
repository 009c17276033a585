package com.elratra.app.pocketthesaurus.display;

/**
 * The main screen's look-up, shown inside the conversation bubble.
 */
public class FragmentBubbleActivity extends FragmentActivityMain {
}
