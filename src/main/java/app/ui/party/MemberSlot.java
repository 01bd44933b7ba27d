package app.ui.party;

public class MemberSlot {
}
