package unnamed;

/**
 * Marks a run of edited text that is deleted as one unit (PluginDispatcher.deleteSpanAtCursor):
 * text set with this span is never left half removed by a delete key.
 */
public final class AtomicSpan {
}
