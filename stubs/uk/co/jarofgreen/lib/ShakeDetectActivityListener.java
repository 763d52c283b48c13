// Stand-in for the jarofgreen shake-detection library, which no package registry serves.
package uk.co.jarofgreen.lib;

public interface ShakeDetectActivityListener {
    void shakeDetected();
}
