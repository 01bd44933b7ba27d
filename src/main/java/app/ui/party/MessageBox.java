package app.ui.party;

public class MessageBox {
}
