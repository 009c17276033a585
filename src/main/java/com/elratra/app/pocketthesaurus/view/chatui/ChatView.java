/*
 * A vertical layout built entirely in code: a weighted scroll area of message lines fills the free
 * height, a hidden progress bar sits below it, and an input row with a send button is at the
 * bottom. Sending builds a SENT ChatMessage from the trimmed input and passes it to the listener.
 * The view neither shows nor clears that message itself, so the caller decides whether to add it
 * with addChatMessage. loadMessages replaces everything shown, while setLoading and disableInput
 * together decide when sending is possible.
 */
package com.elratra.app.pocketthesaurus.view.chatui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import models.ChatMessage;

/**
 * A chat: the messages, one per line with their sender, a loading indicator, and an input with a
 * send button that hands the typed text to the send listener.
 */
public class ChatView extends LinearLayout {

    public interface OnSentMessageListener {
        /**
         * ChatView never reads the boolean result.
         */
        boolean sendMessage(ChatMessage chatMessage);
    }

    private final LinearLayout messages;
    private final ScrollView scroll;
    private final ProgressBar loading;
    private final EditText input;
    private final Button send;
    private OnSentMessageListener listener;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        scroll = new ScrollView(context);
        messages = new LinearLayout(context);
        messages.setOrientation(VERTICAL);
        scroll.addView(messages);
        // Height 0 with weight 1 lets the scroll area take whatever height the progress bar and
        // input row leave.
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        addView(loading);

        LinearLayout inputRow = new LinearLayout(context);
        input = new EditText(context);
        input.setHint("Ask about a word");
        inputRow.addView(input, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(v -> onSendClicked());
        inputRow.addView(send);
        addView(inputRow);
    }

    private void onSendClicked() {
        String text = input.getText().toString().trim();
        // Blank or whitespace-only input, or no listener yet, sends nothing; the input is not
        // cleared in either case.
        if (!text.isEmpty() && listener != null) {
            listener.sendMessage(new ChatMessage(text, System.currentTimeMillis(), ChatMessage.Type.SENT, null));
        }
    }

    public void setOnSentMessageListener(OnSentMessageListener listener) {
        this.listener = listener;
    }

    public void addChatMessage(ChatMessage chatMessage) {
        TextView line = new TextView(getContext());
        line.setText(chatMessage.getSender() == null ? chatMessage.getMessage()
                : chatMessage.getSender() + ": " + chatMessage.getMessage());
        // Received lines align to the end side and sent lines to the start.
        line.setGravity(chatMessage.getType() == ChatMessage.Type.RECEIVED ? Gravity.END : Gravity.START);
        messages.addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Posted so the scroll runs after the new line is laid out; scrolling at once would stop
        // short of it.
        scroll.post(() -> scroll.fullScroll(FOCUS_DOWN));
    }

    public void loadMessages(List<ChatMessage> chatMessages) {
        messages.removeAllViews();
        for (ChatMessage chatMessage : chatMessages) {
            addChatMessage(chatMessage);
        }
    }

    public EditText getInputEditText() {
        return input;
    }

    public void setLoading(boolean isLoading) {
        loading.setVisibility(isLoading ? VISIBLE : GONE);
        // Send stays off after disableInput even when loading ends, because it also requires the
        // input to be enabled.
        send.setEnabled(!isLoading && input.isEnabled());
    }

    public void disableInput() {
        input.setEnabled(false);
        send.setEnabled(false);
    }
}
