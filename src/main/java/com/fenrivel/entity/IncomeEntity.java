package com.fenrivel.entity;

/**
 * One income record: the date, its generated energy (kWh) and its money (元).
 */
public class IncomeEntity {
	private String date;
	private double genEnergy;
	private double money;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getGenEnergy() {
		return genEnergy;
	}

	public void setGenEnergy(double genEnergy) {
		this.genEnergy = genEnergy;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
