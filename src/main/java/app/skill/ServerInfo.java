package app.skill;

public class ServerInfo {
}
