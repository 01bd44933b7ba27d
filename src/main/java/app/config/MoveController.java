package app.config;

// SKELETON MoveController
public class MoveController {
}
