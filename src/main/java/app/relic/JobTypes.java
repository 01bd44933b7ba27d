package app.relic;

public class JobTypes {
}
