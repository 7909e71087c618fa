// Stand-in for the Kakao local API (dapi.kakao.com cannot be reached from here): address search,
// keyword search and coordinate-to-address over the small place list of stubs/data/places.tsv,
// with Kakao's reply shapes (x = longitude, y = latitude, both as strings).
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Path;
import java.util.*;

public class KakaoServer extends StubServer {
    private final List<Place> places;

    public KakaoServer(int port) {
        this(port, dataFile("places.tsv"));
    }

    public KakaoServer(int port, Path dataFile) {
        super(port);
        places = Place.load(dataFile);
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String path = path(ex);
        switch (path) {
            case "v2/local/search/address.json", "v2/local/search/keyword.json" -> {
                String query = q.getOrDefault("query", "").trim();
                if (query.isEmpty()) {
                    sendJson(ex, 400, Json.obj("errorType", "MissingParameter", "message", "query parameter required"));
                    return;
                }
                boolean keyword = path.contains("keyword");
                List<Object> docs = new ArrayList<>();
                for (Place p : places) {
                    if (p.matchesAll(query, keyword)) docs.add(keyword ? keywordDoc(p) : addressDoc(p));
                }
                // All matches come back in one reply with is_end true, whereas Kakao's search
                // pages its results; the page and size parameters are ignored here.
                sendJson(ex, 200, Json.obj("documents", docs,
                        "meta", Json.obj("total_count", docs.size(), "pageable_count", docs.size(), "is_end", true)));
            }
            case "v2/local/geo/coord2address.json" -> {
                double lon = toDouble(q.getOrDefault("x", ""), Double.NaN), lat = toDouble(q.getOrDefault("y", ""), Double.NaN);
                if (Double.isNaN(lon) || Double.isNaN(lat) || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                    sendJson(ex, 400, Json.obj("errorType", "InvalidArgument", "message", "x and y must be WGS84 degrees"));
                    return;
                }
                List<Object> docs = new ArrayList<>();
                // Kakao gives the address found at the point, but this gives the nearest listed
                // place, however far away it is.
                places.stream().min(Comparator.comparingDouble(p -> p.distanceM(lat, lon))).ifPresent(p ->
                        docs.add(Json.obj("road_address", Json.obj("address_name", p.road()), "address", address(p))));
                sendJson(ex, 200, Json.obj("meta", Json.obj("total_count", docs.size()), "documents", docs));
            }
            default -> sendJson(ex, 404, Json.obj("errorType", "NotFound", "message", "no such API: /" + path));
        }
    }

    private static Map<String, Object> address(Place p) {
        return Json.obj("address_name", p.addr(), "region_1depth_name", p.r1(), "region_2depth_name", p.r2(),
                "region_3depth_name", p.r3(), "x", x(p), "y", y(p));
    }

    private static Map<String, Object> addressDoc(Place p) {
        return Json.obj("address_name", p.addr(), "address_type", "REGION_ADDR", "x", x(p), "y", y(p),
                "address", address(p), "road_address", Json.obj("address_name", p.road(), "x", x(p), "y", y(p)));
    }

    private static Map<String, Object> keywordDoc(Place p) {
        return Json.obj("place_name", p.name(), "address_name", p.addr(), "road_address_name", p.road(), "x", x(p), "y", y(p));
    }

    private static String x(Place p) {
        return String.valueOf(p.lon());
    }

    private static String y(Place p) {
        return String.valueOf(p.lat());
    }
}
