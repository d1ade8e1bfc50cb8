/*
 * Cubic easing: at t=0 easeOut yields b, at t=d it yields b+c, decelerating toward the end.
 */
package app.easing;

public class EaseCubic implements Easing {
    @Override
    public double easeOut(double t, double b, double c, double d) {
        return c*((t=t/d-1)*t*t + 1) + b;
    }

    @Override
    public double easeInOut(double t, double b, double c, double d) {
        if ((t/=d/2) < 1) return c/2*t*t*t + b;
        return c/2*((t-=2)*t*t + 2) + b;
    }
}
