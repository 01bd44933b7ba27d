package app.group;

public class LetterMenu {
}
