package app.ui.party;

/** The check icons field of the group menu's create screen; the code declares it but calls nothing on it. */
public class SsaImage {
}
