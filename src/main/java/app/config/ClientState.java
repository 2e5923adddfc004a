package app.config;

import java.util.ArrayList;

/**
 * Defaults: rank -1, limit 5, and every string empty rather than null.
 */
public final class ClientState {
    public int rank = -1;
    public int count = 0;
    public int limit = 5;
    public String name = "";
    public String email = "";
    public String phone = "";
    public long betValue;
    /** The table the player sits at (tableId, currentTableId), its deck and its gut (invites carry them). */
    public String tableId = "", currentTableId = "", gut = "";
    public int deck;
    public String avatar = "";
    /** As a seated player of the table (TT pi[], JT): ui._id, ui.un, ui.pp, ui._ivip, si, s, card count, badge; as the session: the game mode, turn time and deck. */
    public String userId = "", userName = "", profilePicture = "", status = "", token = "";
    public int seatIndex = -1, cardCount, vip, state, badgeType, gameMode = 1, turnTime, elapsedSeconds, deckCount = 1;
    ArrayList<String> tags = new ArrayList<String>();
}
