// Stand-in for the Flutter engine's AccessibilityBridge (the engine is a host and is not rebuilt): it carries
// what the app's native side and the UI's side (the start's example and the tests) exchange.
package io.flutter.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.veltavia.syrotec.SportsSchedule;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.PluginDispatcher;
import unnamed.SemanticsActionType;

/**
 * Part of the Flutter engine stand-in: the accessibility bridge of the UI's view. It keeps the
 * UI's semantics tree from the UI's updates (and hands the page's nodes to SportsSchedule.observe,
 * as the app's bridge does), performs actions on nodes through the accessibility channel, and
 * carries the channel's announcements and events to the view.
 */
public final class AccessibilityBridge {
    /** One node of the UI's semantics tree. */
    public static final class SemanticsNode {
        public final int id;
        public String label;

        public SemanticsNode(int id, String label) {
            this.id = id;
            this.label = label;
        }
    }

    public final View rootView;
    public final PluginDispatcher accessibilityChannel;
    /** The current semantics tree by node id. */
    public final Map<Integer, SemanticsNode> nodes = new LinkedHashMap<>();

    public AccessibilityBridge(View rootView, PluginDispatcher accessibilityChannel, FlutterJNI flutterJNI) {
        this.rootView = rootView;
        this.accessibilityChannel = accessibilityChannel;
        accessibilityChannel.third = this;
        flutterJNI.setAccessibilityDelegate(this);
    }

    /** The UI's update: the page's nodes are now these labels by node id. */
    public void updateSemantics(Map<Integer, String> labels) {
        // Each update rebuilds the whole tree from a label map, whereas Flutter's bridge decodes
        // byte-buffer updates node by node.
        nodes.clear();
        for (Map.Entry<Integer, String> entry : labels.entrySet()) {
            nodes.put(entry.getKey(), new SemanticsNode(entry.getKey(), entry.getValue()));
        }
        SportsSchedule.observe(rootView, nodes);
    }

    /** The accessibility system performs an action on a node: the UI is asked to do it. */
    public void performAction(int nodeId, SemanticsActionType action) {
        if (nodes.containsKey(nodeId)) accessibilityChannel.dispatchSemanticsAction(nodeId, action);
    }

    public void announce(String message) {
        rootView.announceForAccessibility(message);
    }

    /** An event the UI reports for one of its nodes (tap, long press, focus). */
    public void sendEvent(int nodeId, int eventType) {
        // Sent from the root view as a plain event, whereas Flutter's bridge sends it for the
        // node's own virtual view.
        if (nodes.containsKey(nodeId)) rootView.sendAccessibilityEvent(eventType);
    }

    public static int eventType(String type) {
        switch (type) {
            case "tap":
                return AccessibilityEvent.TYPE_VIEW_CLICKED;
            case "longPress":
                return AccessibilityEvent.TYPE_VIEW_LONG_CLICKED;
            default:
                return AccessibilityEvent.TYPE_VIEW_FOCUSED;
        }
    }
}
