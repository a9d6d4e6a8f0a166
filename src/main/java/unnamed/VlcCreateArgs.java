/*
 * A plain holder of a create message. toList and fromList map its seven fields to and from
 * positions 0 to 6, the form the codec writes after type byte 128.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The VLC plugin's create message: the player's id, its first media (uri, source type, asset
 * package), whether it starts playing, the hardware decoding mode and the libVLC options.
 */
public final class VlcCreateArgs {
    public Long playerId;
    public String uri;
    public Long type;
    public String packageName;
    public Boolean autoPlay;
    public Long hwAcc;
    public List<String> options;

    /** The fields in the order the codec writes them. */
    ArrayList<Object> toList() {
        ArrayList<Object> list = new ArrayList<>();
        list.add(playerId);
        list.add(uri);
        list.add(type);
        list.add(packageName);
        list.add(autoPlay);
        list.add(hwAcc);
        list.add(options);
        return list;
    }

    @SuppressWarnings("unchecked")
    static VlcCreateArgs fromList(List<Object> list) {
        VlcCreateArgs args = new VlcCreateArgs();
        // Whole numbers go through toLong because the codec may deliver them as Integer; a missing
        // number stays null.
        args.playerId = VlcApiCodec.toLong(list.get(0));
        args.uri = (String) list.get(1);
        args.type = VlcApiCodec.toLong(list.get(2));
        args.packageName = (String) list.get(3);
        args.autoPlay = (Boolean) list.get(4);
        args.hwAcc = VlcApiCodec.toLong(list.get(5));
        args.options = (List<String>) list.get(6);
        return args;
    }
}
