package app.group;

/**
 * The letter window (window 48). FriendMenu and the group menu set the recipient before opening
 * it.
 */
public class LetterMenu {
    /** Character id the letter goes to. */
    public static int recipientId = 0;
}
