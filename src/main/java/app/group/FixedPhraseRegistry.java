package app.group;

public class FixedPhraseRegistry {
    public static FixedPhraseRegistry getInstance() { return null; }
}
