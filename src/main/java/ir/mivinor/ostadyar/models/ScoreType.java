/*
 * Two score kinds, looked up by their position.
 */
package ir.mivinor.ostadyar.models;

public enum ScoreType {
    subjective, objective;
    private static ScoreType[] allValues = values();
    /**
     * n must be 0 or 1. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public static ScoreType fromOrdinal(int n) {return allValues[n];}
}
