/*
 * Moves the VLC plugin's data-source arguments between a typed object and the positional list the
 * codec writes. toList and fromList use the same six positions, playerId at 0 through hwAcc at 5,
 * so a message survives a round trip.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The VLC plugin's media source message: which player, the uri, its type (0 an asset, looked up in
 * the app's assets or a package's, else a file, network or content uri), the asset's package,
 * whether to start playing and the hardware decoding mode.
 */
public final class DataSourceMessage {
    public Long playerId;
    public String uri;
    public Long type;
    public String packageName;
    public Boolean autoPlay;
    public Long hwAcc;

    /** The fields in the order the codec writes them. */
    ArrayList<Object> toList() {
        ArrayList<Object> list = new ArrayList<>();
        list.add(playerId);
        list.add(uri);
        list.add(type);
        list.add(packageName);
        list.add(autoPlay);
        list.add(hwAcc);
        return list;
    }

    /**
     * The list needs at least six entries. uri and packageName must be strings or null and
     * autoPlay a Boolean or null, or the casts throw ClassCastException; the numeric fields go
     * through VlcApiCodec.toLong.
     */
    static DataSourceMessage fromList(List<Object> list) {
        DataSourceMessage message = new DataSourceMessage();
        message.playerId = VlcApiCodec.toLong(list.get(0));
        message.uri = (String) list.get(1);
        message.type = VlcApiCodec.toLong(list.get(2));
        message.packageName = (String) list.get(3);
        message.autoPlay = (Boolean) list.get(4);
        message.hwAcc = VlcApiCodec.toLong(list.get(5));
        return message;
    }
}
