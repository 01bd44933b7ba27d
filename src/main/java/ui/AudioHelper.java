package ui;

public class AudioHelper {
}
