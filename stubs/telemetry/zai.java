// Stand-in for play-services-base's telemetry service interface (library internal, zan in the served jar): records telemetry data.
package telemetry;

public class zai {
    public Object last;

    public void zae(Object telemetryData) {
        this.last = telemetryData;
    }
}
