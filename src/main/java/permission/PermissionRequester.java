package permission;

public class PermissionRequester {
}
