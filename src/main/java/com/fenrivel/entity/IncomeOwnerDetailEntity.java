/*
 * Holds an owner's income breakdown through getters and setters. It covers subsidy, grid and
 * self-used energy with the matching income, bought energy with its cost, an account figure and a
 * tip. Every numeric field is a boxed Double except account, a Float, so all start null until set.
 * Values are stored as given; nothing is computed or checked here.
 */
package com.fenrivel.entity;

public class IncomeOwnerDetailEntity {
    private Double subsidyEnergy;
    private Double subsidyIncome;

    public Double getSubsidyEnergy() {
        return subsidyEnergy;
    }

    public void setSubsidyEnergy(Double subsidyEnergy) {
        this.subsidyEnergy = subsidyEnergy;
    }

    public Double getSubsidyIncome() {
        return subsidyIncome;
    }

    public void setSubsidyIncome(Double subsidyIncome) {
        this.subsidyIncome = subsidyIncome;
    }


    private Double gridEnergy;
    private Double gridIncome;

    public Double getGridEnergy() {
        return gridEnergy;
    }

    public void setGridEnergy(Double gridEnergy) {
        this.gridEnergy = gridEnergy;
    }

    public Double getGridIncome() {
        return gridIncome;
    }

    public void setGridIncome(Double gridIncome) {
        this.gridIncome = gridIncome;
    }



    private Double buyEnergy;
    /**
     * Here bought energy pairs with buyMoney, while IncomeDetailEntity pairs it with a buyPrice.
     */
    private Double buyMoney;


    public Double getBuyEnergy() {
        return buyEnergy;
    }

    public void setBuyEnergy(Double buyEnergy) {
        this.buyEnergy = buyEnergy;
    }

    public Double getBuyMoney() {
        return buyMoney;
    }

    public void setBuyMoney(Double buyMoney) {
        this.buyMoney = buyMoney;
    }

    public Double getGenusedEnergy() {
        return genusedEnergy;
    }

    public void setGenusedEnergy(Double genusedEnergy) {
        this.genusedEnergy = genusedEnergy;
    }


    private Double genusedEnergy;

    private Double genusedIncome;

    public Double getGenusedIncome() {
        return genusedIncome;
    }

    public void setGenusedIncome(Double genusedIncome) {
        this.genusedIncome = genusedIncome;
    }


    /**
     * A Float rather than a Double, so it keeps less precision than the income figures.
     */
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
}
