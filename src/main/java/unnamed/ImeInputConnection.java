/*
 * The field's state lives in the SpannableStringBuilder this connection edits, and
 * BaseInputConnection's default edits run on it. batchDepth decides when a change is reported, so
 * a batch of edits sends one update when its outermost level ends. The arrow-key methods compute a
 * target offset and go through move, which calls setSelection and so reports as well.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

import java.util.Arrays;
import java.util.Map;

/**
 * The input connection of the field the UI is editing: it edits the field's text and selection,
 * moves the cursor for arrow keys, and reports each finished edit and each editor action to the UI
 * on its text input channel.
 */
public final class ImeInputConnection extends BaseInputConnection {
    public final SpannableStringBuilder editable;
    public final EditorInfo editorInfo;
    public final int clientId;
    public final EventBridge channel;
    /**
     * Nesting depth of open batch edits. 0 means no batch is open.
     */
    private int batchDepth;

    public ImeInputConnection(View view, int clientId, EventBridge channel, EditorInfo editorInfo, SpannableStringBuilder editable) {
        super(view, true);
        this.clientId = clientId;
        this.channel = channel;
        this.editorInfo = editorInfo;
        this.editable = editable;
    }

    @Override
    public Editable getEditable() {
        return editable;
    }

    @Override
    public boolean beginBatchEdit() {
        batchDepth++;
        return true;
    }

    /** Ends one level of batch edit; the outermost end reports the field's state to the UI. */
    @Override
    public boolean endBatchEdit() {
        // An unmatched end doesn't push the count below zero; it reports the state again instead.
        if (batchDepth > 0) batchDepth--;
        if (batchDepth == 0) {
            // The selection and composing values are -1 when the editable has no selection or
            // composing region.
            Map<String, Object> state = MapUtils.ofPairs(
                    new Channel("text", editable.toString()),
                    new Channel("selectionBase", Selection.getSelectionStart(editable)),
                    new Channel("selectionExtent", Selection.getSelectionEnd(editable)),
                    new Channel("composingBase", getComposingSpanStart(editable)),
                    new Channel("composingExtent", getComposingSpanEnd(editable)));
            // Sent without a callback, so the UI's reply is not awaited.
            channel.invokeMethod("TextInputClient.updateEditingState", Arrays.asList(clientId, state), null);
        }
        // Returns true while an outer batch is still open.
        return batchDepth > 0;
    }

    @Override
    public boolean setSelection(int start, int end) {
        // Wrapping the change in a batch makes a lone selection change report the new state.
        // Inside an already open batch, the report waits for the outermost end.
        beginBatchEdit();
        boolean set = super.setSelection(start, end);
        endBatchEdit();
        return set;
    }

    /** Sends the editor action (done, go, search...) to the UI. */
    @Override
    public boolean performEditorAction(int action) {
        String name;
        switch (action) {
            // Action NONE is reported to the UI as the newline action.
            case EditorInfo.IME_ACTION_NONE: name = "TextInputAction.newline"; break;
            case EditorInfo.IME_ACTION_GO: name = "TextInputAction.go"; break;
            case EditorInfo.IME_ACTION_SEARCH: name = "TextInputAction.search"; break;
            case EditorInfo.IME_ACTION_SEND: name = "TextInputAction.send"; break;
            case EditorInfo.IME_ACTION_NEXT: name = "TextInputAction.next"; break;
            case EditorInfo.IME_ACTION_PREVIOUS: name = "TextInputAction.previous"; break;
            case EditorInfo.IME_ACTION_DONE: name = "TextInputAction.done"; break;
            default: name = "TextInputAction.unspecified"; break;
        }
        channel.invokeMethod("TextInputClient.performAction", Arrays.asList(clientId, name), null);
        return true;
    }

    /** Left/right arrows: one code point; shift extends the selection, else a selection collapses. */
    public boolean handleHorizontalMovement(boolean isLeft, boolean isShiftPressed) {
        int end = Selection.getSelectionEnd(editable);
        if (end < 0) return false;
        // Steps by code point, so a surrogate pair moves as one. For example, with "a" followed by
        // one emoji and the cursor at 3, left goes to 1. At either edge of the text the cursor
        // stays put.
        int target = isLeft ? (end > 0 ? Character.offsetByCodePoints(editable, end, -1) : 0)
                : (end < editable.length() ? Character.offsetByCodePoints(editable, end, 1) : end);
        return move(target, isLeft, isShiftPressed);
    }

    /** Up/down arrows: the same column of the line above or below, or the text's start or end. */
    public boolean handleVerticalMovement(boolean isUp, boolean isShiftPressed) {
        int end = Selection.getSelectionEnd(editable);
        if (end < 0) return false;
        String text = editable.toString();
        // lastIndexOf from end - 1 finds the newline before the cursor. Adding 1 makes lineStart 0
        // when there is none, including when end is 0.
        int lineStart = text.lastIndexOf('\n', end - 1) + 1;
        int column = end - lineStart;
        int target;
        if (isUp) {
            // On the first line, up goes to 0. Otherwise the same column on the previous line is
            // clamped to that line's end. For example, in "ab\nwxyz" with the cursor at 7,
            // lineStart is 3 and column 4, so the target is min(4, 2) = 2, the end of "ab".
            target = lineStart == 0 ? 0 : Math.min(text.lastIndexOf('\n', lineStart - 2) + 1 + column, lineStart - 1);
        } else {
            int lineEnd = text.indexOf('\n', end);
            int nextEnd = lineEnd < 0 ? -1 : text.indexOf('\n', lineEnd + 1);
            // On the last line, down goes to the text's end. Otherwise the same column on the next
            // line is clamped to that line's end. For example, in "abcd\nxy" with the cursor at 3,
            // lineEnd is 4 and nextEnd falls back to 7, so the target is min(8, 7) = 7, the end of
            // "xy".
            target = lineEnd < 0 ? text.length() : Math.min(lineEnd + 1 + column, nextEnd < 0 ? text.length() : nextEnd);
        }
        return move(target, isUp, isShiftPressed);
    }

    /**
     * With shift, the selection start stays as the anchor and the end moves to target. Without
     * shift, an existing selection collapses to its edge in the direction of motion and target is
     * ignored, while a plain cursor jumps to target.
     */
    private boolean move(int target, boolean backward, boolean extend) {
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        // start < 0 means the editable has no selection, so the key is not consumed.
        if (start < 0) return false;
        if (extend) setSelection(start, target);
        else if (start != end) {
            int edge = backward ? Math.min(start, end) : Math.max(start, end);
            setSelection(edge, edge);
        } else setSelection(target, target);
        return true;
    }
}
