/*
 * Mutable bean carrying one station's live figures: current power, energy for the day and in
 * total, tree, CO2 and money savings, last update time, capacity, state, and recommendation and
 * comment counts. Every field is read and written through a getter and setter pair. Nothing is
 * computed or checked here, so each value is exactly what a caller last set.
 */
package com.fenrivel.entity;

public class SubstRealDataEntity {
    private int substId;
    private String substName;
    private byte state;
    private double power;//总功率
    private double dayEnergy;//日发电量
    private double totalEnergy;//总发电量
    /**
     * The three savings fields are stored as supplied and none is derived here from dayEnergy or
     * totalEnergy, so any caller that changes the energy figures must keep them in step.
     */
    private double tree;//节省多少棵树
    private double co2;//节省二氧化碳
    private double money;//节省多少钱
    private int lastupdatetime;
    /**
     * Unlike the other fields this one is public, so it can be set directly as well as through
     * setCapacity; it is a float where the energy figures are doubles.
     */
    public float capacity;
    private int commendcount;
    private int commentcount;

    public int getSubstId() {
        return substId;
    }

    public void setSubstId(int substId) {
        this.substId = substId;
    }

    public String getSubstName() {
        return substName;
    }

    public void setSubstName(String substName) {
        this.substName = substName;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public double getPower() {
        return power;
    }

    public void setPower(double power) {
        this.power = power;
    }

    public double getDayEnergy() {
        return dayEnergy;
    }

    public void setDayEnergy(double dayEnergy) {
        this.dayEnergy = dayEnergy;
    }

    public double getTotalEnergy() {
        return totalEnergy;
    }

    public void setTotalEnergy(double totalEnergy) {
        this.totalEnergy = totalEnergy;
    }

    public double getTree() {
        return tree;
    }

    public void setTree(double tree) {
        this.tree = tree;
    }

    public double getCo2() {
        return co2;
    }

    public void setCo2(double co2) {
        this.co2 = co2;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getLastupdatetime() {
        return lastupdatetime;
    }

    public void setLastupdatetime(int lastupdatetime) {
        this.lastupdatetime = lastupdatetime;
    }

    public int getCommendcount() {
        return commendcount;
    }

    public void setCommendcount(int commendcount) {
        this.commendcount = commendcount;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }

    public float getCapacity() {
        return capacity;
    }

    public void setCapacity(float capacity) {
        this.capacity = capacity;
    }
}
