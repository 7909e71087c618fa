/*
 * Holds the address at the map's centre. set replaces the full name and all three levels in one
 * call, so the getters always return parts of the same reply. Every part is empty before the first
 * set.
 */
package jalnevia.activity.obj;

/**
 * The address of the map's centre, from the last coordinate-to-address reply.
 */
public class objMapAddress {
    private String m_fullname = "";
    private String m_depth1 = "";
    private String m_depth2 = "";
    private String m_depth3 = "";

    public void set(String fullname, String depth1, String depth2, String depth3) {
        m_fullname = fullname;
        m_depth1 = depth1;
        m_depth2 = depth2;
        m_depth3 = depth3;
    }

    public String GetFullname() { return m_fullname; }
    public String GetDepth1() { return m_depth1; }
    public String GetDepth2() { return m_depth2; }
    public String GetDepth3() { return m_depth3; }
}
