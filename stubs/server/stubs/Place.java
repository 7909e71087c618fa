// A place of stubs/data/places.tsv, the small map that stands in for the Kakao local API's data
// (Kakao cannot be reached from here); read by KakaoServer and by ApiServer's ie_NewApp_GetLocation.
package stubs;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

record Place(String name, String road, String addr, String r1, String r2, String r3, double lat, double lon) {

    static List<Place> load(Path file) {
        List<Place> list = new ArrayList<>();
        for (Map<String, String> r : StubServer.readTsv(file).getOrDefault("place", List.of())) {
            list.add(new Place(r.get("name"), r.get("road"), r.get("addr"), r.get("region1"), r.get("region2"),
                    r.get("region3"), StubServer.toDouble(r.get("lat"), 0), StubServer.toDouble(r.get("lon"), 0)));
        }
        return list;
    }

    /** True when every whitespace-separated word of q occurs in the address texts (and the name). */
    boolean matchesAll(String q, boolean withName) {
        String hay = (addr + " " + road + " " + r1 + " " + r2 + " " + r3 + (withName ? " " + name : ""))
                .toLowerCase(Locale.ROOT);
        String[] words = q.trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) return false;
        for (String w : words) if (!hay.contains(w)) return false;
        return true;
    }

    double distanceM(double lat2, double lon2) {
        return StubServer.distanceM(lat, lon, lat2, lon2);
    }
}
