package app.skill;

public class BuffInfo {
}
