// Stand-in for the AndroidX window library's metrics factory from API 30.
package display;

public class Api30MetricsProvider extends Api29MetricsProvider {
}
