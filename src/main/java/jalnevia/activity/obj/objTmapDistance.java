package jalnevia.activity.obj;

/**
 * Total route distance in metres; 0 until a route reply sets it.
 */
public class objTmapDistance {
    private int m_distance = 0;

    public int getDistance() {
        return m_distance;
    }

    public void setDistance(int distance) {
        m_distance = distance;
    }
}
