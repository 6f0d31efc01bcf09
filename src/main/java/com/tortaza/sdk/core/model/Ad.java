/*
 * Immutable, serializable record of one ad mediator. The constructor stores each value as given
 * and the getters return them. Because it is Serializable, it can be put into an Intent extra or a
 * Bundle.
 */
package com.tortaza.sdk.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * An ad mediator: its name, its regs, its eCPM range and how many hours it is kept.
 */
public class Ad implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 2518346507123540178L;

    private final String name;
    /**
     * Stored as passed and never copied, so later changes to the caller's list show through
     * getRegs.
     */
    private final List<String> regs;
    private final double eCPM;
    private final double maxECPM;
    private final int hours;

    public Ad(String name, List<String> regs, double eCPM, double maxECPM, int hours) {
        this.name = name;
        this.regs = regs;
        this.eCPM = eCPM;
        this.maxECPM = maxECPM;
        this.hours = hours;
    }

    public String getName() {
        return name;
    }

    public List<String> getRegs() {
        return regs;
    }

    public double getECPM() {
        return eCPM;
    }

    public double getMaxECPM() {
        return maxECPM;
    }

    public int getHours() {
        return hours;
    }
}
