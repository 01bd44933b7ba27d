package app.skill;

public class DialogManager {
    public static DialogManager getInstance() { return null; }
}
