// Stand-in for an ML Kit event-logging internal merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package app.background;

public class EventLogger {
    public static ImmutableArrayList cachedLanguages;
    public String appId;
    public String appVersion;
    public Object extraInfo;
    public IdTask idTask;
    public IdSource idSource;
    public Transport transport;

    public interface IdTask {
        boolean g();

        Object e();
    }

    public interface IdSource {
        String a();
    }

    public interface Transport {
        void a(Object request);
    }
}
