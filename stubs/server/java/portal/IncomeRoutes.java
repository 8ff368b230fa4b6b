// Part of the stand-in for the app's portal server (see PortalServer.java): IncomeRoutes.
package portal;

import static portal.PortalServer.round;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Income: the income calculator's parameters and the NASA-style insolation of the nearest listed place, and the
 * income of an owner's stations or one station by day, month or year with its detail. A day's
 * generation is the station's energy as the monitor computes it; of it the share selfUseRatio
 * (at most the day's load) is used on site and the rest sold to the grid. The whole generation
 * gets the national subsidy; the grid part is paid at the province's grid price and the part used
 * on site saves the buying price. What the load needs beyond that is bought.
 */
class IncomeRoutes {

	static final int RECENT_DAYS = 30;
	static final int RECENT_MONTHS = 12;
	static final double COAL_KG_PER_KWH = 0.4;
	static final double CO2_KG_PER_KWH = 0.997;

	static void register(PortalServer s) {
		s.route("loadNASA", p -> {
			JSONObject place = nearest(s, p.get("latitude"), p.get("longitude"));
			return place == null ? "null" : String.format(Locale.ROOT, "%.2f", place.getDoubleValue("insolation"));
		});
		s.route("loadIncomeConfig", p -> {
			JSONObject config = s.find("incomeConfigs", "type", p.get("type"));
			return config == null ? "null" : PortalServer.json(config);
		});

		s.route("loadOwnerRecentIncomeData", p -> recent(s, MonitorRoutes.owned(s, p.get("userType"), p.get("userId")), p.get("searchType")));
		s.route("loadSubstRecentIncomeData", p -> recent(s, station(s, p.get("substId")), p.get("searchType")));
		s.route("loadIncomeDetailData", p -> {
			List<JSONObject> stations = station(s, p.get("substId"));
			LocalDate[] period = period(p.get("searchType"), p.get("selDate"));
			if (stations.isEmpty() || period == null) {
				return "failed";
			}
			Income income = income(s, stations, period[0], period[1]);
			JSONObject prices = prices(s, stations.get(0));
			JSONObject detail = new JSONObject(true);
			detail.put("subsidyPrice", subsidyPrice(s));
			detail.put("gridPrice", prices.getDoubleValue("gridPrice"));
			detail.put("buyPrice", prices.getDoubleValue("buyPrice"));
			detail.put("subsidyEnergy", round(income.gen));
			detail.put("gridEnergy", round(income.grid));
			detail.put("buyEnergy", round(income.buy));
			detail.put("genusedEnergy", round(income.genused));
			detail.put("subsidyIncome", round(income.subsidyIncome));
			detail.put("gridIncome", round(income.gridIncome));
			detail.put("genusedIncome", round(income.genusedIncome));
			detail.put("account", income.money());
			detail.put("tip", tip(income, p.get("searchType")));
			return PortalServer.json(detail);
		});
		s.route("loadOwnerIncomeDetailData", p -> {
			List<JSONObject> stations = MonitorRoutes.owned(s, p.get("userType"), p.get("userId"));
			LocalDate[] period = period(p.get("searchType"), p.get("selDate"));
			if (stations.isEmpty() || period == null) {
				return "failed";
			}
			Income income = income(s, stations, period[0], period[1]);
			JSONObject detail = new JSONObject(true);
			detail.put("subsidyEnergy", round(income.gen));
			detail.put("subsidyIncome", round(income.subsidyIncome));
			detail.put("gridEnergy", round(income.grid));
			detail.put("gridIncome", round(income.gridIncome));
			detail.put("buyEnergy", round(income.buy));
			detail.put("buyMoney", round(income.buyMoney));
			detail.put("genusedEnergy", round(income.genused));
			detail.put("genusedIncome", round(income.genusedIncome));
			detail.put("account", income.money());
			detail.put("tip", tip(income, p.get("searchType")));
			return PortalServer.json(detail);
		});
	}

	/** The place of the insolation table (mean daily kWh/m²) nearest to the point by the haversine formula; null without a point. */
	static JSONObject nearest(PortalServer s, String latitude, String longitude) {
		if (latitude == null || latitude.isEmpty() || longitude == null || longitude.isEmpty()) {
			return null;
		}
		double lat = Double.parseDouble(latitude), lng = Double.parseDouble(longitude);
		JSONObject nearest = null;
		double least = Double.MAX_VALUE;
		for (int i = 0; i < s.table("insolation").size(); i++) {
			JSONObject place = s.table("insolation").getJSONObject(i);
			double km = PortalServer.km(lat, lng, place.getDoubleValue("latitude"), place.getDoubleValue("longitude"));
			if (km < least) {
				least = km;
				nearest = place;
			}
		}
		return nearest;
	}

	/** The energies and money of some stations over some days. */
	static class Income {
		double gen;
		double grid;
		double genused;
		double buy;
		double subsidyIncome;
		double gridIncome;
		double genusedIncome;
		double buyMoney;

		/** The income of the period: subsidy, grid sales and the savings of the energy used on site (as the detail adds them). */
		double money() {
			return round(round(subsidyIncome) + round(gridIncome) + round(genusedIncome));
		}
	}

	/** The income of the stations from one day to another (inclusive), up to this moment. */
	static Income income(PortalServer s, List<JSONObject> stations, LocalDate from, LocalDate to) {
		Income income = new Income();
		double subsidyPrice = subsidyPrice(s);
		LocalDate today = LocalDate.now();
		for (JSONObject st : stations) {
			JSONObject prices = prices(s, st);
			JSONObject use = s.find("incomeStations", "substid", st.get("substid"));
			double ratio = use == null ? 0 : use.getDoubleValue("selfUseRatio");
			double dailyLoad = use == null ? 0 : use.getDoubleValue("dailyLoad");
			for (LocalDate d = from; !d.isAfter(to) && !d.isAfter(today); d = d.plusDays(1)) {
				if (d.isBefore(StationRoutes.buildDay(st))) {
					continue;
				}
				double gen = MonitorRoutes.stationEnergy(s, st, d);
				double load = dailyLoad * (d.equals(today) ? MonitorRoutes.hour(LocalDateTime.now()) / 24 : 1);
				double genused = Math.min(gen * ratio, load);
				income.gen += gen;
				income.genused += genused;
				income.grid += gen - genused;
				income.buy += load - genused;
				income.subsidyIncome += gen * subsidyPrice;
				income.gridIncome += (gen - genused) * prices.getDoubleValue("gridPrice");
				income.genusedIncome += genused * prices.getDoubleValue("buyPrice");
				income.buyMoney += (load - genused) * prices.getDoubleValue("buyPrice");
			}
		}
		return income;
	}

	/**
	 * IncomeEntity rows, the newest first: searchType 0 the last 30 days (yyyy-MM-dd), 1 the last
	 * 12 months (yyyy-MM), 2 every year (yyyy); none before the first station was built.
	 */
	static String recent(PortalServer s, List<JSONObject> stations, String searchType) {
		if (stations.isEmpty()) {
			return "null";
		}
		LocalDate first = LocalDate.MAX;
		for (JSONObject st : stations) {
			LocalDate built = StationRoutes.buildDay(st);
			first = built.isBefore(first) ? built : first;
		}
		LocalDate today = LocalDate.now();
		List<String> dates = new ArrayList<>();
		if ("0".equals(searchType)) {
			for (int i = 0; i < RECENT_DAYS && !today.minusDays(i).isBefore(first); i++) {
				dates.add(today.minusDays(i).toString());
			}
		} else if ("1".equals(searchType)) {
			for (int i = 0; i < RECENT_MONTHS && !YearMonth.from(today).minusMonths(i).atEndOfMonth().isBefore(first); i++) {
				dates.add(YearMonth.from(today).minusMonths(i).toString());
			}
		} else if ("2".equals(searchType)) {
			for (int y = today.getYear(); y >= first.getYear(); y--) {
				dates.add(String.valueOf(y));
			}
		}
		JSONArray list = new JSONArray();
		for (String date : dates) {
			LocalDate[] period = period(searchType, date);
			Income income = income(s, stations, period[0], period[1]);
			JSONObject item = new JSONObject(true);
			item.put("date", date);
			item.put("genEnergy", round(income.gen));
			item.put("money", income.money());
			list.add(item);
		}
		return list.isEmpty() ? "null" : PortalServer.json(list);
	}

	/** The first and last day of the date of a list row (yyyy-MM-dd, yyyy-MM or yyyy by searchType 0/1/2). */
	static LocalDate[] period(String searchType, String date) {
		if ("0".equals(searchType)) {
			return new LocalDate[] {LocalDate.parse(date), LocalDate.parse(date)};
		} else if ("1".equals(searchType)) {
			return new LocalDate[] {YearMonth.parse(date).atDay(1), YearMonth.parse(date).atEndOfMonth()};
		} else if ("2".equals(searchType)) {
			return new LocalDate[] {Year.parse(date).atDay(1), Year.parse(date).atMonth(12).atEndOfMonth()};
		}
		return null;
	}

	static String tip(Income income, String searchType) {
		String period = "0".equals(searchType) ? "当日" : "1".equals(searchType) ? "当月" : "当年";
		return period + "发电" + round(income.gen) + "kWh，相当于节约标准煤" + round(income.gen * COAL_KG_PER_KWH) + "kg，减排二氧化碳"
				+ round(income.gen * CO2_KG_PER_KWH) + "kg";
	}

	static List<JSONObject> station(PortalServer s, String substId) {
		List<JSONObject> list = new ArrayList<>();
		JSONObject st = s.find("stations", "substid", substId);
		if (st != null) {
			list.add(st);
		}
		return list;
	}

	/** The grid and buying prices (元/kWh) of the station's province. */
	static JSONObject prices(PortalServer s, JSONObject st) {
		return s.find("electricityPrices", "provinceid", st.get("provinceid"));
	}

	/** The national subsidy (元/kWh) of the calculator's parameters. */
	static double subsidyPrice(PortalServer s) {
		return s.find("incomeConfigs", "type", 1).getDoubleValue("subsidy");
	}
}
