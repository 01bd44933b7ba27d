package field;

public class FieldArea {
}
