// Stand-in for the AndroidX window library's metrics factory on API 29.
package display;

public class Api29MetricsProvider extends LegacyMetricsProvider {
}
