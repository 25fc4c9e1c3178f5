/*
 * Stand-in for the data of the app's server (the used-car shop's back end, which cannot be had):
 * the brand tree, provinces and cities, sellers, the store and about 30 cars, built in code.
 * StandInServer answers the app's calls from it.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's fixed data. Prices are in yuan and mileages in km; the answers turn them
 * into the display forms the app shows.
 */
final class Data {

    /**
     * The type codes of brand tree nodes. They must equal BrandNodeModel's NODE_TYPE_* values,
     * because the app reads the type of server nodes straight from the JSON.
     */
    static final int NODE_TYPE_ALL = 0;
    static final int NODE_TYPE_LETTER = 1;
    static final int NODE_TYPE_BRAND = 2;
    static final int NODE_TYPE_SERISES = 3;

    /** Body type codes and labels, as in TLConstant.listCarShapes. */
    static final Map<String, String> BODIES = new LinkedHashMap<>();

    static final class Brand {
        String code, name, letter;
        final List<SubBrand> subs = new ArrayList<>();
    }

    static final class SubBrand {
        String name;
        Brand brand;
        final List<Series> series = new ArrayList<>();
    }

    static final class Series {
        String code, name, body;
        int newPrice;
        Brand brand;
    }

    static final class Province {
        String code, name, region;
        final List<City> cities = new ArrayList<>();
    }

    static final class City {
        String code, name;
        Province province;
    }

    static final class Seller {
        String shopName, addr, name, tel, chatId;
        boolean canSendMsg, cheNiu;
    }

    static final class Car {
        String id, model, status, qualityAssurance, emission, engine;
        Series series;
        City city;
        Seller seller;
        int year, month, price, mileage, transmission, downPrice, daysListed, transfers, favCount;
    }

    static final List<Brand> brands = new ArrayList<>();
    static final Map<String, Series> series = new LinkedHashMap<>();
    static final List<Province> provinces = new ArrayList<>();
    static final Map<String, City> cities = new LinkedHashMap<>();
    static final List<Seller> sellers = new ArrayList<>();
    static final List<Car> cars = new ArrayList<>();

    static final String STORE = "杭州市西湖区文三路100号 小拇指二手车服务中心";
    static final String STORE_NAME = "小拇指二手车服务中心";
    static final String TEL = "4000-000-000";

    static {
        BODIES.put("compactCar", "微小型车");
        BODIES.put("tinyCar", "紧凑型车");
        BODIES.put("midSize", "中型车");
        BODIES.put("SUV", "SUV");
        BODIES.put("PremiumMidsize", "中大型车");
        BODIES.put("MPV", "MPV");
        BODIES.put("SportsCar", "跑车");

        // brand code, name, letter; then per sub-brand: name, then series code:name:body:new price
        brand("audi", "奥迪", "A", "一汽-大众奥迪", "a4l:奥迪A4L:midSize:320000", "a6l:奥迪A6L:PremiumMidsize:450000",
                "q5:奥迪Q5:SUV:400000");
        sub("进口奥迪", "tt:奥迪TT:SportsCar:500000");
        brand("bmw", "宝马", "B", "华晨宝马", "bmw3:宝马3系:midSize:326000", "bmw5:宝马5系:PremiumMidsize:480000");
        sub("进口宝马", "x5:宝马X5:SUV:800000");
        brand("honda", "本田", "B", "广汽本田", "accord:雅阁:midSize:200000", "fit:飞度:compactCar:80000");
        sub("东风本田", "crv:CR-V:SUV:220000", "civic:思域:tinyCar:140000");
        brand("buick", "别克", "B", "上汽通用别克", "excelle:英朗:tinyCar:130000", "gl8:别克GL8:MPV:300000");
        brand("vw", "大众", "D", "上汽大众", "passat:帕萨特:midSize:220000", "tiguan:途观:SUV:250000");
        sub("一汽-大众", "sagitar:速腾:tinyCar:160000", "golf:高尔夫:tinyCar:150000");
        brand("toyota", "丰田", "F", "一汽丰田", "corolla:卡罗拉:tinyCar:130000");
        sub("广汽丰田", "camry:凯美瑞:midSize:230000", "highlander:汉兰达:SUV:300000");
        brand("nissan", "日产", "R", "东风日产", "sylphy:轩逸:tinyCar:120000", "xtrail:奇骏:SUV:220000");

        province("320000", "江苏", "华东", "320100:南京", "320500:苏州", "320200:无锡");
        province("330000", "浙江", "华东", "330100:杭州", "330200:宁波");
        province("440000", "广东", "华南", "440100:广州", "440300:深圳");
        province("130000", "河北", "华北", "130100:石家庄", "130600:保定");

        seller("金陵车行", "南京市秦淮区中山南路8号", "王经理", "02584000001", "seller01", true, true);
        seller("姑苏二手车", "苏州市姑苏区人民路66号", "李经理", "051265000002", "seller02", true, false);
        seller("西湖车市", "杭州市拱墅区石祥路71号", "陈先生", "057188000003", "seller03", true, true);
        seller("个人车主", "宁波市鄞州区", "周先生", "13800000004", "seller04", false, false);
        seller("羊城名车", "广州市天河区黄埔大道100号", "黄经理", "02088000005", "seller05", true, true);
        seller("鹏城车行", "深圳市福田区深南大道200号", "刘先生", "075588000006", "seller06", true, false);
        seller("个人车主", "石家庄市长安区", "赵先生", "13900000007", "seller07", false, false);

        // id, series, model, year, month, price, mileage km, city, transmission (1 AT, 2 MT),
        // status, quality assurance, price drop, days listed, transfers
        car("1001", "bmw3", "2012款 320i 时尚型", 2012, 5, 158000, 35000, "320100", 1, "zaishou", "1", 0, 2, 1);
        car("1002", "bmw3", "2014款 328i 豪华设计套装", 2014, 3, 258000, 18000, "330100", 1, "zaishou", "1", 5000, 10, 0);
        car("1003", "bmw5", "2011款 525Li 豪华型", 2011, 9, 238000, 72000, "440100", 1, "zaishou", "2", 0, 20, 1);
        car("1004", "x5", "2010款 xDrive35i 领先型", 2010, 6, 368000, 96000, "440300", 1, "yushou", "2", 0, 3, 2);
        car("1005", "a4l", "2013款 35 TFSI 自动舒适型", 2013, 7, 215000, 41000, "320500", 1, "zaishou", "1", 0, 15, 0);
        car("1006", "a6l", "2012款 TFSI 标准型", 2012, 1, 268000, 65000, "330100", 1, "zaishou", "1", 8000, 6, 1);
        car("1007", "q5", "2013款 40 TFSI 舒适型", 2013, 11, 289000, 38000, "320100", 1, "zaishou", "2", 0, 30, 0);
        car("1008", "tt", "2011款 TT Coupe 2.0TFSI", 2011, 4, 255000, 52000, "440300", 2, "zaishou", "2", 0, 40, 1);
        car("1009", "accord", "2011款 2.4L LX", 2011, 8, 118000, 83000, "320200", 1, "zaishou", "1", 0, 25, 1);
        car("1010", "accord", "2014款 2.0L EXN 精英版", 2014, 2, 178000, 21000, "330200", 1, "zaishou", "2", 0, 1, 0);
        car("1011", "fit", "2009款 1.3L 手动舒适版", 2009, 10, 45000, 108000, "130100", 2, "zaishou", "2", 0, 60, 2);
        car("1012", "fit", "2011款 1.5L 自动炫酷运动版", 2011, 6, 63000, 76000, "320100", 1, "zaishou", "1", 2000, 12, 1);
        car("1013", "crv", "2012款 2.4L 四驱豪华版", 2012, 12, 168000, 59000, "440100", 1, "zaishou", "1", 0, 8, 0);
        car("1014", "civic", "2008款 1.8L 手动舒适版", 2008, 3, 52000, 132000, "130600", 2, "zaishou", "2", 0, 90, 3);
        car("1015", "excelle", "2013款 1.6L 自动进取版", 2013, 5, 86000, 33000, "320500", 1, "zaishou", "1", 0, 4, 0);
        car("1016", "gl8", "2011款 2.4L CT 豪华商务舒适版", 2011, 7, 185000, 91000, "330100", 1, "zaishou", "2", 0, 35, 1);
        car("1017", "passat", "2012款 1.8TSI DSG 御尊版", 2012, 4, 145000, 62000, "320100", 1, "yishou", "1", 0, 50, 1);
        car("1018", "passat", "2014款 1.8TSI DSG 尊荣版", 2014, 8, 198000, 15000, "440300", 1, "zaishou", "1", 0, 5, 0);
        car("1019", "tiguan", "2013款 1.8TSI 自动两驱舒适版", 2013, 6, 182000, 44000, "330200", 1, "zaishou", "2", 6000, 9, 0);
        car("1020", "sagitar", "2012款 1.6L 手动时尚型", 2012, 2, 92000, 57000, "130100", 2, "zaishou", "2", 0, 45, 1);
        car("1021", "golf", "2010款 1.4TSI 手动舒适型", 2010, 9, 75000, 88000, "320200", 2, "zaishou", "1", 0, 70, 2);
        car("1022", "golf", "2014款 1.4TSI 自动豪华型", 2014, 5, 148000, 12000, "330100", 1, "zaishou", "1", 0, 2, 0);
        car("1023", "corolla", "2011款 1.6L 自动GL", 2011, 3, 82000, 69000, "440100", 1, "zaishou", "2", 0, 28, 1);
        car("1024", "camry", "2012款 2.5G 豪华版", 2012, 10, 172000, 48000, "320500", 1, "zaishou", "1", 0, 11, 0);
        car("1025", "highlander", "2012款 2.7L 两驱紫金版", 2012, 6, 248000, 54000, "320100", 1, "zaishou", "2", 10000, 7, 1);
        car("1026", "sylphy", "2013款 1.6XL CVT 豪华版", 2013, 9, 98000, 36000, "330200", 1, "zaishou", "1", 0, 18, 0);
        car("1027", "sylphy", "2009款 1.6L 手动舒适版", 2009, 4, 48000, 115000, "130600", 2, "zaishou", "2", 0, 100, 2);
        car("1028", "xtrail", "2012款 2.5L CVT 豪华版 4WD", 2012, 8, 158000, 61000, "440300", 1, "zaishou", "1", 0, 14, 1);
        car("1029", "q5", "2010款 2.0TFSI 技术型", 2010, 5, 228000, 99000, "330100", 1, "zaishou", "2", 0, 55, 1);
        car("1030", "camry", "2006款 2.4L 豪华版", 2006, 11, 58000, 168000, "440100", 1, "zaishou", "2", 0, 120, 3);
    }

    private static Brand lastBrand;

    private static void brand(String code, String name, String letter, String subName, String... seriesSpecs) {
        lastBrand = new Brand();
        lastBrand.code = code;
        lastBrand.name = name;
        lastBrand.letter = letter;
        brands.add(lastBrand);
        sub(subName, seriesSpecs);
    }

    private static void sub(String name, String... seriesSpecs) {
        SubBrand sub = new SubBrand();
        sub.name = name;
        sub.brand = lastBrand;
        for (String spec : seriesSpecs) {
            String[] f = spec.split(":");
            Series s = new Series();
            s.code = f[0];
            s.name = f[1];
            s.body = f[2];
            s.newPrice = Integer.parseInt(f[3]);
            s.brand = lastBrand;
            sub.series.add(s);
            series.put(s.code, s);
        }
        lastBrand.subs.add(sub);
    }

    private static void province(String code, String name, String region, String... citySpecs) {
        Province p = new Province();
        p.code = code;
        p.name = name;
        p.region = region;
        for (String spec : citySpecs) {
            City c = new City();
            c.code = spec.substring(0, spec.indexOf(':'));
            c.name = spec.substring(spec.indexOf(':') + 1);
            c.province = p;
            p.cities.add(c);
            cities.put(c.code, c);
        }
        provinces.add(p);
    }

    private static void seller(String shopName, String addr, String name, String tel, String chatId,
                               boolean canSendMsg, boolean cheNiu) {
        Seller s = new Seller();
        s.shopName = shopName;
        s.addr = addr;
        s.name = name;
        s.tel = tel;
        s.chatId = chatId;
        s.canSendMsg = canSendMsg;
        s.cheNiu = cheNiu;
        sellers.add(s);
    }

    private static void car(String id, String seriesCode, String model, int year, int month, int price, int mileage,
                            String cityCode, int transmission, String status, String qualityAssurance,
                            int downPrice, int daysListed, int transfers) {
        Car c = new Car();
        c.id = id;
        c.series = series.get(seriesCode);
        c.model = model;
        c.year = year;
        c.month = month;
        c.price = price;
        c.mileage = mileage;
        c.city = cities.get(cityCode);
        c.transmission = transmission;
        c.status = status;
        c.qualityAssurance = qualityAssurance;
        c.downPrice = downPrice;
        c.daysListed = daysListed;
        c.transfers = transfers;
        c.emission = year >= 2013 ? "国五" : year >= 2008 ? "国四" : "国三";
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d\\.\\d)(T?)").matcher(model);
        c.engine = !m.find() ? "2.0T" : m.group(1) + (m.group(2).isEmpty() ? "L" : "T");
        c.favCount = (Integer.parseInt(id) * 7) % 13;
        // The seller is the shop (or private owner) of the car's city.
        for (Seller s : sellers) {
            if (s.addr.startsWith(c.city.name)) {
                c.seller = s;
            }
        }
        if (c.seller == null) {
            c.seller = sellers.get(cars.size() % sellers.size());
        }
        cars.add(c);
    }

    static Car car(String id) {
        for (Car c : cars) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private Data() {
    }
}
