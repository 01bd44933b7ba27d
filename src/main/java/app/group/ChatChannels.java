package app.group;

/**
 * The chat channel state the chat input works with: the channel messages are sent on (1 say,
 * 2 shout, 3 tell, 4 party, 5 guild, 12 trade, 18 group), the character tells go to, and the
 * restriction bits of the current place (bit 0 say, 1 shout, 2 tell, 3 party, 4 guild, 5 trade).
 */
public class ChatChannels {


    private static int current = 1;
    private static int tellTarget;
    private static int restrictionFlags;

    public static int getCurrent() {
        return current;
    }

    public static void setCurrent(int channel) {
        current = channel;
    }

    /** The character tells (channel 3) go to. */
    public static int getTellTarget() {
        return tellTarget;
    }

    public static void setTellTarget(int charaId) {
        tellTarget = charaId;
    }

    /** Restriction bits in force: a set bit refuses that kind of chat. */
    public static int getRestrictionFlags() {
        return restrictionFlags;
    }

    public static boolean hasFlag(int flags, int bit) {
        return (flags & (1 << bit)) != 0;
    }

    /** Whether chat of kind `bit` (a restriction bit) is refused on `channel` by the restrictions in force. */
    public static boolean isBlocked(int channel, int bit) {
        return hasFlag(restrictionFlags, bit);
    }
}
