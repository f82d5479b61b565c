// Stand-in for the AndroidX window library's default metrics calculator.
package layout;

public enum MetricsCalculator {
    DEFAULT
}
