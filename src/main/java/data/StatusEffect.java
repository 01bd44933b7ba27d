package data;

public class StatusEffect {
}
