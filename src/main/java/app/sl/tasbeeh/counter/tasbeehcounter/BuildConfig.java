package app.sl.tasbeeh.counter.tasbeehcounter;

public final class BuildConfig {
    public static final String APPLICATION_ID = "app.sl.tasbeeh.counter.tasbeehcounter";
}
