package app.attack;

// SKELETON Hit
public class Hit {
}
