// Starts the stand-ins for the outside servers that cannot be reached from here: the company's API
// server, the Kakao local API, the Tmap route API and the card registration page.
//   java -cp <classes> stubs.StubServers [apiPort kakaoPort tmapPort cardPort]
// (defaults 18580 18581 18582 18583; 0 = any free port). Tests use StubServers.startAll() in-process.
package stubs;

public final class StubServers implements AutoCloseable {
    public static final int[] DEFAULT_PORTS = {18580, 18581, 18582, 18583};

    public final ApiServer api;
    public final KakaoServer kakao;
    public final TmapServer tmap;
    public final CardServer card;

    private StubServers(ApiServer api, KakaoServer kakao, TmapServer tmap, CardServer card) {
        this.api = api;
        this.kakao = kakao;
        this.tmap = tmap;
        this.card = card;
    }

    /** Starts all four on the given ports (api, kakao, tmap, card); missing ones take a free port. */
    public static StubServers startAll(int... ports) {
        int[] p = new int[4];
        for (int i = 0; i < 4; i++) p[i] = i < ports.length ? ports[i] : 0;
        StubServers s = new StubServers(new ApiServer(p[0]), new KakaoServer(p[1]), new TmapServer(p[2]), new CardServer(p[3]));
        try {
            s.api.start();
            s.kakao.start();
            s.tmap.start();
            s.card.start();
        } catch (RuntimeException e) {
            s.stopAll();
            throw e;
        }
        return s;
    }

    public void stopAll() {
        api.stop();
        kakao.stop();
        tmap.stop();
        card.stop();
    }

    @Override
    public void close() {
        stopAll();
    }

    public static void main(String[] args) {
        int[] ports = DEFAULT_PORTS.clone();
        for (int i = 0; i < Math.min(4, args.length); i++) ports[i] = Integer.parseInt(args[i]);
        StubServers s = startAll(ports);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stopAll));
        System.out.println("url_api   " + s.api.baseUrl());
        System.out.println("url_kakao " + s.kakao.baseUrl());
        System.out.println("url_tmap  " + s.tmap.baseUrl());
        System.out.println("url_card  " + s.card.baseUrl());
    }
}
