package app.group;

import app.ui.party.ChatLog;
import com.galnenia.iruna_alpha.Native.NativeConnection;

/**
 * Helpers for sending typed chat: a message is tidied once, then sent in parts no longer than
 * one chat line, each call sending the next part and returning what is left.
 */
public class ChatText {

    /** Longest text sent in one chat message (the chat input's length limit). */
    public static final int MAX_PART = 26;

    /** Line breaks become spaces and surrounding blanks are dropped. */
    public static String prepareMessage(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\r", " ").replace("\n", " ").trim();
    }

    /** Sends the first part of text on the channel and returns the rest ("" when all is sent). */
    public static String sendMessagePart(int channel, String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        int n = Math.min(MAX_PART, text.length());
        NativeConnection.sendChat(channel, text.substring(0, n));
        return text.substring(n);
    }

    /** Shows the chat log's view of the channel again, after its entries changed. */
    public static void refreshChat(int channel) {
        ChatLog.getInstance().setChannel(channel);
    }
}
