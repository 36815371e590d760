/*
 * Sorts backup folder names by the integer before the first space, largest first, so the newest
 * backup is listed first.
 */
package ir.mivinor.ostadyar.others;

import java.util.Comparator;

class BackupIdComparator implements Comparator<String> {
    @Override
    public int compare(String name1, String name2) {
        int num1 = Integer.valueOf(name1.split(" ")[0]);
        int num2 = Integer.valueOf(name2.split(" ")[0]);
        if (num1 > num2)
            return -1;
        if (num1 < num2)
            return 1;
        return 0;
    }
}
