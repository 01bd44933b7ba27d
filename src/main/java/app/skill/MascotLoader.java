package app.skill;

public class MascotLoader {
    public static MascotLoader getInstance() { return null; }
}
