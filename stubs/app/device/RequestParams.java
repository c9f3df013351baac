// Stand-in for an ML Kit event-logging internal merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package app.device;

public class RequestParams {
    public String appId;
    public String appVersion;
    public Object languages;
    public Boolean enabled;
    public String optionsLabel;
    public String requestKey;
    public String instanceId;
    public int schemaVersion;
    public Object extraInfo;
}
