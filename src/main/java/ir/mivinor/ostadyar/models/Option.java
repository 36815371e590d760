package ir.mivinor.ostadyar.models;

import com.orm.SugarRecord;

/**
 * One application setting stored through Sugar ORM as a key and a text value. Settings looks rows
 * up by optionKey (column option_key) and keeps every value as text.
 */
public class Option extends SugarRecord {
    private String optionKey;
    private String optionValue;

    /**
     * Sugar ORM builds loaded rows through this no-argument constructor.
     */
    public Option() {
    }

    public Option(String optionKey, String optionValue) {
        this.optionKey = optionKey;
        this.optionValue = optionValue;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }
}
