// Stand-in for the Tmap route API (apis.openapi.sk.com cannot be reached from here): no road data,
// so GET /tmap/routes answers the straight-line (haversine) distance * 1.3 as the route length, in
// Tmap's FeatureCollection shape. Coordinates come as integer micro-degrees (degrees * 1_000_000),
// the unit of the app's Util.getLatitude/getLongitude.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class TmapServer extends StubServer {

    public TmapServer(int port) {
        super(port);
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        if (!path(ex).equals("tmap/routes")) {
            sendJson(ex, 404, error("404", "no such API: /" + path(ex)));
            return;
        }
        Map<String, String> q = query(ex);
        long[] v = new long[4];
        String[] names = {"startX", "startY", "endX", "endY"};
        for (int i = 0; i < 4; i++) {
            try {
                v[i] = Long.parseLong(q.getOrDefault(names[i], "").trim());
            } catch (NumberFormatException e) {
                sendJson(ex, 400, error("400", names[i] + " must be an integer (micro-degrees)"));
                return;
            }
        }
        double sLon = v[0] / 1e6, sLat = v[1] / 1e6, eLon = v[2] / 1e6, eLat = v[3] / 1e6;
        if (Math.abs(sLat) > 90 || Math.abs(eLat) > 90 || Math.abs(sLon) > 180 || Math.abs(eLon) > 180) {
            sendJson(ex, 400, error("400", "coordinates out of range"));
            return;
        }
        // Tmap returns a road route, but here the length is the haversine distance times 1.3,
        // rounded to metres, so 10,000 m in a straight line gives 13,000.
        long metres = Math.round(distanceM(sLat, sLon, eLat, eLon) * 1.3);
        Map<String, Object> point = Json.obj("type", "Feature",
                "geometry", Json.obj("type", "Point", "coordinates", List.of(sLon, sLat)),
                "properties", Json.obj("totalDistance", String.valueOf(metres)));
        Map<String, Object> line = Json.obj("type", "Feature",
                "geometry", Json.obj("type", "LineString", "coordinates", List.of(List.of(sLon, sLat), List.of(eLon, eLat))),
                "properties", Json.obj());
        sendJson(ex, 200, Json.obj("type", "FeatureCollection", "features", List.of(point, line)));
    }

    private static Map<String, Object> error(String id, String message) {
        return Json.obj("error", Json.obj("id", id, "category", "tmap", "code", "9401", "message", message));
    }
}
