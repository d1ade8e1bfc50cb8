/*
 * Easing curve contract mapping t, b, c and d to an eased value.
 */
package app.easing;

public interface Easing {
    double easeOut(double t, double b, double c, double d);
    double easeInOut(double t, double b, double c, double d);
}
