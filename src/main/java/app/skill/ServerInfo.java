package app.skill;

/**
 * One island server from the server list (NativeConnection.getServerInfo): host, port and load
 * (950 or more counts as full).
 */
public class ServerInfo {
    public String domain = "";
    public int port;
    public int load;
}
