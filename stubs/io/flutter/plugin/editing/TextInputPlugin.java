// Stand-in for the Flutter engine's TextInputPlugin (the engine is a host and is not rebuilt): it carries
// what the app's native side and the UI's side (the start's example and the tests) exchange.
package io.flutter.plugin.editing;

import android.content.Context;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.util.List;
import java.util.Map;

import unnamed.BinaryMessenger;
import unnamed.BridgeCallback;
import unnamed.EventBridge;
import unnamed.ImeInputConnection;
import unnamed.MethodCall;

/**
 * Part of the Flutter engine stand-in: the text input plugin of the UI's view. The UI picks the
 * field being edited on "flutter/textinput" (TextInput.setClient [id, config], setEditingState,
 * clearClient, show, hide); the view's input connection then edits that field's text, and the
 * connection reports each edit back to the UI.
 */
public class TextInputPlugin {
    public final InputMethodManager inputMethodManager;
    /** The input connection last made for the view; null while no field is being edited. */
    public InputConnection lastInputConnection;
    public final View view;
    public final EventBridge channel;
    public final SpannableStringBuilder editable = new SpannableStringBuilder();
    public int clientId = -1;
    public int inputType = InputType.TYPE_CLASS_TEXT;

    public TextInputPlugin(View view, BinaryMessenger messenger) {
        this.view = view;
        this.inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.channel = new EventBridge(messenger, "flutter/textinput");
        channel.setHandler(this::onMethodCall);
    }

    /** The connection for the field being edited; null when the UI edits none. */
    public InputConnection createInputConnection(View view, EditorInfo outAttrs) {
        if (clientId < 0) return null;
        outAttrs.inputType = inputType;
        // Always Done here; Flutter's plugin takes the IME action from the client's inputAction
        // setting.
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        lastInputConnection = new ImeInputConnection(view, clientId, channel, outAttrs, editable);
        return lastInputConnection;
    }

    private void onMethodCall(MethodCall call, BridgeCallback result) {
        switch (call.method) {
            case "TextInput.setClient": {
                List<?> args = (List<?>) call.arguments;
                clientId = ((Number) args.get(0)).intValue();
                Object config = args.size() > 1 ? args.get(1) : null;
                Object type = config instanceof Map ? ((Map<?, ?>) config).get("inputType") : null;
                boolean multiline = type instanceof Map && "TextInputType.multiline".equals(((Map<?, ?>) type).get("name"));
                // Only the multiline flag is read; Flutter's plugin also maps number, phone, email
                // and other input types, obscureText and autocorrect into the input type.
                inputType = InputType.TYPE_CLASS_TEXT | (multiline ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0);
                editable.clear();
                inputMethodManager.restartInput(view);
                break;
            }
            case "TextInput.setEditingState": {
                Map<?, ?> state = (Map<?, ?>) call.arguments;
                editable.replace(0, editable.length(), String.valueOf(state.get("text")));
                int base = ((Number) state.get("selectionBase")).intValue();
                int extent = ((Number) state.get("selectionExtent")).intValue();
                if (base >= 0 && base <= editable.length() && extent >= 0 && extent <= editable.length()) {
                    Selection.setSelection(editable, base, extent);
                }
                break;
            }
            case "TextInput.clearClient":
                clientId = -1;
                lastInputConnection = null;
                inputMethodManager.restartInput(view);
                break;
            case "TextInput.show":
                view.requestFocus();
                inputMethodManager.showSoftInput(view, 0);
                break;
            case "TextInput.hide":
                inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                break;
            default:
                // Other flutter/textinput methods that Flutter handles, such as
                // setEditableSizeAndTransform or requestAutofill, get notImplemented in this stub.
                result.notImplemented();
                return;
        }
        result.success(null);
    }
}
