package ui;

public class ColorFilter {
}
