/*
 * Holds three price strings that start empty, are filled by setMoney and are put into display text
 * by replaceMoney; isEmpty looks only at the weekly value.
 */
package com.velrato.yammypremium.models;

public class ServerStrings {

    public String moneyWeek = "";
    public String moneyMonth = "";
    public String moneyZero = "";

    public ServerStrings() {
    }

    public ServerStrings(String moneyWeek, String moneyMonth, String moneyZero) {
        this.moneyWeek = moneyWeek;
        this.moneyMonth = moneyMonth;
        this.moneyZero = moneyZero;
    }

    /**
     * Swaps two fixed price literals for the week and month values; moneyZero is not used here,
     * and text without a literal keeps it unchanged.
     */
    public String replaceMoney(String text) {
        return text.replace("379 руб", moneyWeek).replace("999 руб", moneyMonth);
    }

    /**
     * A null argument keeps that field's current value, so callers can update one price at a time.
     */
    public void setMoney(String yaMaxShort, String yaMaxLong, String YaMaxOld) {
        if (yaMaxShort != null) {
            moneyWeek = yaMaxShort;
        }
        if (yaMaxLong != null) {
            moneyMonth = yaMaxLong;
        }
        if (YaMaxOld != null) {
            moneyZero = YaMaxOld;
        }
    }

    public boolean isEmpty() {
        return moneyWeek.isEmpty();
    }

    public void clearAll() {
        this.moneyWeek = "";
        this.moneyMonth = "";
        this.moneyZero = "";
    }
}
