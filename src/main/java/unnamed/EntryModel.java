/*
 * Holds the four values EntryModelHandler writes for one entry; sources is written one element at
 * a time through EncoderContext's dispatch.
 */
package unnamed;

import java.util.List;

/** One encoded entry: its time window, its sources (SourceModel), the overall detail and the app namespace. */
public final class EntryModel {
    public final RecordModel window;
    public final List sources;
    public final DetailModel detail;
    public final String appNamespace;

    public EntryModel(RecordModel window, List sources, DetailModel detail, String appNamespace) {
        this.window = window;
        this.sources = sources;
        this.detail = detail;
        this.appNamespace = appNamespace;
    }
}
