package app.field;

public class PartyOnlyArea {
}
