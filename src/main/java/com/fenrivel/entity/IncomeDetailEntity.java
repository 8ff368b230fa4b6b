/*
 * Holds an income breakdown into subsidy, grid and self-used parts, plus bought energy, an account
 * figure and a tip, through getters and setters. Prices and account are boxed Float, while
 * energies and incomes are boxed Double. Each starts null, so reading an unset value into a
 * primitive throws NullPointerException on unboxing. Nothing is derived here: each income is
 * stored as given, not worked out from price times energy.
 */
package com.fenrivel.entity;

public class IncomeDetailEntity {
    private Float subsidyPrice;
    private Double subsidyEnergy;

    public Float getSubsidyPrice() {
        return subsidyPrice;
    }

    public void setSubsidyPrice(Float subsidyPrice) {
        this.subsidyPrice = subsidyPrice;
    }

    public Double getSubsidyEnergy() {
        return subsidyEnergy;
    }

    public void setSubsidyEnergy(Double subsidyEnergy) {
        this.subsidyEnergy = subsidyEnergy;
    }

    private Float gridPrice;
    private Double gridEnergy;
    /**
     * buyPrice pairs with buyEnergy, declared below; the class has no matching buy income field.
     */
    private Float buyPrice;

    public Float getGridPrice() {
        return gridPrice;
    }

    public void setGridPrice(Float gridPrice) {
        this.gridPrice = gridPrice;
    }

    public Double getGridEnergy() {
        return gridEnergy;
    }

    public void setGridEnergy(Double gridEnergy) {
        this.gridEnergy = gridEnergy;
    }

    public Float getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(Float buyPrice) {
        this.buyPrice = buyPrice;
    }

    public Double getBuyEnergy() {
        return buyEnergy;
    }

    public void setBuyEnergy(Double buyEnergy) {
        this.buyEnergy = buyEnergy;
    }

    public Double getGenusedEnergy() {
        return genusedEnergy;
    }

    public void setGenusedEnergy(Double genusedEnergy) {
        this.genusedEnergy = genusedEnergy;
    }
    /**
     * These fields are declared after their accessors; Java field order does not limit scope, so
     * the methods above still reach them.
     */
    private Double buyEnergy;
    private Double genusedEnergy;
    private Float account;

    public Float getAccount() {
        return account;
    }

    public void setAccount(Float account) {
        this.account = account;
    }
    private String tip;

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
    private Double subsidyIncome;
    private Double gridIncome;

    public Double getSubsidyIncome() {
        return subsidyIncome;
    }

    public void setSubsidyIncome(Double subsidyIncome) {
        this.subsidyIncome = subsidyIncome;
    }

    public Double getGridIncome() {
        return gridIncome;
    }

    public void setGridIncome(Double gridIncome) {
        this.gridIncome = gridIncome;
    }

    public Double getGenusedIncome() {
        return genusedIncome;
    }

    public void setGenusedIncome(Double genusedIncome) {
        this.genusedIncome = genusedIncome;
    }
    private Double genusedIncome;
}
