/*
 * Seven task kinds. fromOrdinal maps positions 0 to 6 to them and throws for any other index.
 */
package ir.mivinor.ostadyar.models;

public enum TaskType {
    homework, project, conference, quiz, specialScore, others, examination;
    private static TaskType[] allValues = values();
    public static TaskType fromOrdinal(int n) {return allValues[n];}
}
