package jalnevia.activity.obj;

/**
 * One registered place (a row of the favourites table). Coordinates are stored as text.
 */
public class objFavoritesLocation {
    public int m_id = 0;
    public int m_is_dpt = 0;
    public String m_favorites_address = "";
    public String m_favorites_keyword = "";
    public String m_favorites_lat = "0";
    public String m_favorites_lon = "0";
    public String m_favorites_depth1 = "";
    public String m_favorites_depth2 = "";
    public String m_favorites_depth3 = "";
}
