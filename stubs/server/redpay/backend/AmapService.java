// 代替高德 Web 服务 restapi.amap.com（搜索 SDK 6.9.2 调用的逆地理编码 /v3/geocode/regeo、周边和关键字搜索 /v3/place/around、/v3/place/text），数据来自小地名表 data/gazetteer.txt
package redpay.backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static redpay.backend.Backend.map;

final class AmapService {

    /** 地名：名称|经度|纬度|省|市|区|地址|类型 */
    private final List<String[]> mPlaces = new ArrayList<>();

    AmapService(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) mPlaces.add(line.trim().split("\\|"));
        }
    }

    /** 两点间距离（米） */
    static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    private static double distance(String[] place, double lng, double lat) {
        return distance(lng, lat, Double.parseDouble(place[1]), Double.parseDouble(place[2]));
    }

    /** 最近的地名（100 公里内） */
    private String[] nearest(double lng, double lat) {
        String[] best = null;
        for (String[] place : mPlaces) {
            if (distance(place, lng, lat) < 100000 && (best == null || distance(place, lng, lat) < distance(best, lng, lat))) best = place;
        }
        return best;
    }

    /** 所在的省、市、区 */
    String[] area(double lng, double lat) {
        String[] place = nearest(lng, lat);
        return place == null ? new String[]{"", "", ""} : new String[]{place[3], place[4], place[5]};
    }

    Map<String, Object> handle(String path, Backend.Req r) {
        // Every request is answered as a success with infocode 10000; the key parameter that the
        // AMap web service checks is never read here, and all results come from the gazetteer
        // lines, not from AMap's data.
        Map<String, Object> res = map("status", "1", "info", "OK", "infocode", "10000");
        String[] location = r.s("location").split(",");
        final double lng = location.length == 2 ? Double.parseDouble(location[0]) : 0;
        final double lat = location.length == 2 ? Double.parseDouble(location[1]) : 0;
        List<String[]> hits = new ArrayList<>();
        if (path.startsWith("/v3/geocode/regeo")) {
            String[] near = nearest(lng, lat);
            String[] area = area(lng, lat);
            for (String[] place : mPlaces) {
                // Regeo pois are every gazetteer place in the same city as the nearest one, sorted
                // by distance; the radius and extensions parameters that AMap honours are ignored,
                // so pois come back even without extensions=all.
                if (near != null && place[4].equals(near[4])) hits.add(place);
            }
            sort(hits, lng, lat);
            // township, citycode and adcode stay empty and roads and aois are empty lists, where
            // AMap fills them; a point with no gazetteer place within 100 km gets an empty
            // address.
            res.put("regeocode", map("formatted_address", near == null ? "" : area[0] + area[1] + area[2] + near[6],
                    "addressComponent", map("country", near == null ? "" : "中国", "province", area[0], "city", area[1],
                            "district", area[2], "township", "", "citycode", "", "adcode", "",
                            "streetNumber", map("street", near == null ? "" : near[6], "number", "", "location", r.s("location"),
                                    "direction", "", "distance", "0"), "businessAreas", new ArrayList<>()),
                    "pois", pois(hits, lng, lat, true), "roads", new ArrayList<>(), "roadinters", new ArrayList<>(),
                    "aois", new ArrayList<>()));
        } else if (path.startsWith("/v3/place/")) {
            boolean around = path.startsWith("/v3/place/around");
            double radius = r.d("radius") > 0 ? r.d("radius") : 3000;
            String keywords = r.s("keywords"), city = r.s("city");
            for (String[] place : mPlaces) {
                if (around && distance(place, lng, lat) > radius) continue;
                if (!keywords.isEmpty() && !place[0].contains(keywords) && !place[6].contains(keywords)) continue;
                // 关键字搜索的城市只在 citylimit=true 时限定范围
                if (!around && "true".equals(r.s("citylimit")) && !(place[3] + place[4] + place[5]).contains(city)) continue;
                hits.add(place);
            }
            if (around) sort(hits, lng, lat);
            int size = r.i("offset") > 0 ? r.i("offset") : 20;
            int from = Math.min((Math.max(r.i("page"), 1) - 1) * size, hits.size());
            res.put("count", String.valueOf(hits.size()));
            res.put("suggestion", map("keywords", new ArrayList<>(), "cities", new ArrayList<>()));
            res.put("pois", pois(hits.subList(from, Math.min(from + size, hits.size())), lng, lat, around));
        }
        return res;
    }

    private static void sort(List<String[]> places, final double lng, final double lat) {
        Collections.sort(places, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return Double.compare(distance(a, lng, lat), distance(b, lng, lat));
            }
        });
    }

    private List<Object> pois(List<String[]> places, double lng, double lat, boolean withDistance) {
        List<Object> pois = new ArrayList<>();
        for (String[] place : places) {
            Map<String, Object> poi = map("id", "B0" + mPlaces.indexOf(place), "name", place[0], "type", place[7],
                    "typecode", "", "address", place[6], "location", place[1] + "," + place[2], "tel", "",
                    "pname", place[3], "cityname", place[4], "adname", place[5]);
            if (withDistance) poi.put("distance", String.valueOf(Math.round(distance(place, lng, lat))));
            pois.add(poi);
        }
        return pois;
    }
}
