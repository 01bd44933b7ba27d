package app.ui.party;

public class BarGauge {
}
