/*
 * Carries one call log row from the main activity's query to the call log list as three strings,
 * set once in the constructor and only read back through getters.
 */
package syvitix.bkm.spamprevention.Model;

/**
 * One call log entry: the number, the date as epoch milliseconds in a String, and the type
 * ("Incoming", "Outgoing", "Missed", "Rejected" or null).
 */
public class SYVITIX_CallLogModel {

    String call_number, call_date, call_type;

    public SYVITIX_CallLogModel(String call_number, String call_date, String call_type) {
        this.call_number = call_number;
        this.call_date = call_date;
        this.call_type = call_type;
    }

    public String getCall_number() {
        return call_number;
    }

    public String getCall_date() {
        return call_date;
    }

    public String getCall_type() {
        return call_type;
    }
}
