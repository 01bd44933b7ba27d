package app.skill;

public class ActiveEffect {
}
